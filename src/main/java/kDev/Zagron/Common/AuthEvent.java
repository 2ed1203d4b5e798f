/*
 * An enum of four constants naming authentication and database-version states.
 */
package kDev.Zagron.Common;

public enum AuthEvent { database_version_updated, logged, not_logged, login_successful }
