package com.selletec.flexicash.ViewModel.mainactivity.model;

/**
 * The signed-in user's figures from the /connect response.
 */
public class UserInfo {
    private final String hash, email;
    private final int point, money, earning, pending;

    /**
     * name, phone, status, deviceId and createdAt are taken but dropped. The four ints must arrive
     * in the order point, money, earning, pending.
     */
    public UserInfo(String hash, String name, String email, String phone, String status, int point,
                    int money, int earning, int pending, String deviceId, String createdAt) {
        this.hash = hash;
        this.email = email;
        this.point = point;
        this.money = money;
        this.earning = earning;
        this.pending = pending;
    }

    /** The unique key shown to the user. */
    public String getReferralKey() { return hash; }
    public String getEmail() { return email; }
    public int getPoints() { return point; }
    /** The balance ("money"). */
    public int getBonusPoints() { return money; }
    /** Total paid out ("toatl_earning"). */
    public int getReferralCount() { return earning; }
    /** Total pending ("toatl_pending"). */
    public int getTotalEarned() { return pending; }
}
