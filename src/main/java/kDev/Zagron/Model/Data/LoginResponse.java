/*
 * The outer class only groups LoginStatus, which holds the Success, Message and Logged values of a
 * login reply mapped by Gson.
 */
package kDev.Zagron.Model.Data;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    /**
     * Static, so it can be created without an enclosing LoginResponse instance.
     */
    public static class LoginStatus {
        @SerializedName("Success")
        private boolean success;
        @SerializedName("Message")
        private String message;
        @SerializedName("Logged")
        private boolean logged;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isLogged() {
            return logged;
        }

        public void setLogged(boolean logged) {
            this.logged = logged;
        }
    }
}
