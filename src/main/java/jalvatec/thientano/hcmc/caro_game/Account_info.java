/*
 * Holds an account's name and score; the copy constructor copies both fields into a new object.
 */
package jalvatec.thientano.hcmc.caro_game;

public class Account_info {
    public String name;
    public int  score;

    public Account_info() {
    }
    public Account_info(Account_info accountInfo){
        this.name = accountInfo.name;
        this.score = accountInfo.score;
    }
    public Account_info(String name,int score){
        this.name = name;
        this.score = score;
    }
}
