// Stand-in for the app's servers (which can't be had here): one wsGG.php "proceso".
package backend;

import java.sql.Connection;
import java.util.Map;

public interface Proceso {
    /** p = the request's keys (proceso, plaza, ...); the reply body as the app's caller reads it. */
    String responde(Map<String, String> p, Connection db) throws Exception;
}
