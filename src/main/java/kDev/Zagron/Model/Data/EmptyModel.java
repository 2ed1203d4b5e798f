/*
 * Class with no fields, so Gson writes it as an empty JSON object.
 */
package kDev.Zagron.Model.Data;

public class EmptyModel {
}
