// Stand-in for the obfuscated logging facade's factory (b.c.c): hands out loggers backed by java.util.logging.
package b.c;

public final class c {

    public static b_2 a(Class cls) {
        return new b_2(java.util.logging.Logger.getLogger(cls.getName()));
    }
}
