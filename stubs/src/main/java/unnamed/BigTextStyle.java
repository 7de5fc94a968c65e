// Stand-in for AndroidX's big-text style.
package unnamed;

public final class BigTextStyle
{
    public CharSequence bigText;
}
