// Stands in for the remote note service's user record.
package com.evernote.api.type;

public class User {

    private int id;
    private String username;
    private String email;
    private String name;
    private String shardId;
    private ServiceLevel privilege;
    private UserAttributes attributes;
    private AccountLimits accountLimits;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return username != null;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetName() {
        return name != null;
    }

    public String getName() {
        return name;
    }

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public ServiceLevel getPrivilege() {
        return privilege;
    }

    public void setPrivilege(ServiceLevel privilege) {
        this.privilege = privilege;
    }

    public UserAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(UserAttributes attributes) {
        this.attributes = attributes;
    }

    public AccountLimits getAccountLimits() {
        return accountLimits;
    }

    public void setAccountLimits(AccountLimits accountLimits) {
        this.accountLimits = accountLimits;
    }
}
