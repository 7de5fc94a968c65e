/*
 * Runnable that RiderWatch's handler runs 60 seconds after each fetch to poll again.
 */
package unnamed;

import app.calnelor.RiderWatch;

public final class RefreshTask implements Runnable
{
    private final RiderWatch watch;

    public RefreshTask(RiderWatch watch)
    {
        this.watch = watch;
    }

    @Override public void run()
    {
        watch.refresh();
    }
}
