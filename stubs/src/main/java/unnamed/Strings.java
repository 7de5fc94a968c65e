// Stand-in for Kotlin's null-safe equality.
package unnamed;

public final class Strings
{
    public static boolean same(String a, String b)
    {
        return java.util.Objects.equals(a, b);
    }
}
