/*
 * Holds one payout account: account number and name, bank, branch, note and phone as Strings, plus
 * verified and active flags. Values go in through setters; note and active have setters only, and
 * the fields are package-private, so classes in the same package can also read them directly.
 */
package com.selletec.flexicash.ViewModel.withdrawal;

public class WithdrawalData {
    String accountNumber,accountName,bankName,branch,note,phone;
    /**
     * Both flags are false until set.
     */
    boolean verified,active;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }
}
