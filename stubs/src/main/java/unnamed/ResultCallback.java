// Stand-in for the Flutter plugins' result callback.
package unnamed;

public interface ResultCallback
{
    void onResult(boolean ok);
}
