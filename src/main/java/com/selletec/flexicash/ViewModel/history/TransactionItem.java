/*
 * Holds one transaction row, with every field kept as a String and filled through setters.
 * HistoryPresenter builds one per entry of a JSON data array and passes lists of them to the
 * history view; Serializable lets a whole item be written through Java serialization.
 */
package com.selletec.flexicash.ViewModel.history;

import java.io.Serializable;

public class TransactionItem implements Serializable{
    /**
     * All seven fields are package-private Strings; createdAt holds only the first ten characters
     * of the server value, and money stays as text rather than a number.
     */
    String id,paymentMethod,money,status,accountNumber,createdAt,message;

    public String getId() {
        return id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getMoney() {
        return money;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
