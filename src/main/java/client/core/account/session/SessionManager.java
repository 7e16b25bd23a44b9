package client.core.account.session;

/**
 * Process-wide holder of the signed-in account as DeviceIdUtils reads it (name, secret, token,
 * user name). Nothing in the client stores an account here, so every value reads null.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private final AccountInfo accountInfo = new AccountInfo();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public static class AccountInfo {
        private String accountName;
        private String accountSecret;
        private String accountToken;
        private String userName;

        public String getAccountName() {
            return accountName;
        }

        public String getAccountSecret() {
            return accountSecret;
        }

        public String getAccountToken() {
            return accountToken;
        }

        public String getUserName() {
            return userName;
        }
    }
}
