/*
 * A check outcome: a valid flag plus a title and a message, all set once by the constructor and
 * read through getters.
 */
package kDev.Zagron.Model.Data;

public class ValidationResult {
    private boolean valid;
    private String title;
    private String message;

    public ValidationResult(boolean valid, String title, String message) {
        this.valid = valid;
        this.title = title;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
