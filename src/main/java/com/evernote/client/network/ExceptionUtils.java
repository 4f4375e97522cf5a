package com.evernote.client.network;

/**
 * A static class to propagate any throwable unchanged, checked exceptions
 * included, without having to declare them.
 *
 */
public final class ExceptionUtils {

  /**
   * Propagate the given throwable unchanged, even when it is a checked
   * exception that the caller does not declare in its throws clause.
   *
   * @param throwable the throwable to propagate
   * @return never returns normally; the return type lets callers write
   * {@code throw propagate(t);}
   */
  public static RuntimeException propagate(Throwable throwable) {
      // A null throwable raises a NullPointerException instead.
      if (throwable == null) {
          throw new NullPointerException("t");
      }
      throwUnchecked(throwable);
      // Never reached, because throwUnchecked always throws.
      return null;
  }

  /**
   * Throws the given throwable without the compiler's checked-exception checks.
   */
  private static void throwUnchecked(Throwable throwable) {
      sneakyThrow(throwable);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
      // Erasure makes this cast unchecked at runtime and T is inferred as RuntimeException, so
      // checked exceptions escape undeclared and keep their original type.
      throw (T) throwable;
  }
}
