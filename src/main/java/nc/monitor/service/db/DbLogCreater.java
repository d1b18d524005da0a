/*
 * Declares an empty class in the db package, with no members.
 */
package nc.monitor.service.db;

public class DbLogCreater {

}
