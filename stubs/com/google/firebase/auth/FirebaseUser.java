// Stand-in for the sign-in service's FirebaseUser: one account of FirebaseAuth's in-memory list.
package com.google.firebase.auth;

public class FirebaseUser {
    final String email;
    final String password;
    private final String uid;

    FirebaseUser(String email, String password, String uid) {
        this.email = email;
        this.password = password;
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Unlike the real delete: no Task, and no sign-out.
     */
    public void delete() {
        FirebaseAuth.getInstance().accounts.remove(email);
    }
}
