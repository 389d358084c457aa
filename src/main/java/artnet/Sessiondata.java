package artnet;

/**
 * The session's connection to the AN server.
 */
public class Sessiondata {
    private ArtnetServerConnection srvConn;

    public Sessiondata(ArtnetServerConnection srvConn) {
        this.srvConn = srvConn;
    }

    public ArtnetServerConnection srvConn() {
        return srvConn;
    }
}
