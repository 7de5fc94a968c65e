// Stand-in for Firebase Messaging's data map.
package unnamed;

public final class DataMap extends java.util.HashMap<String, String> {}
