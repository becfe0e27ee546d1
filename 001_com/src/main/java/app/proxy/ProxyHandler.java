/*
 * InvocationHandler that forwards each proxied call to a target object by finding the method again
 * through the target's class loader, by declaring class name, method name and parameter types.
 * Equality and hashing go through the target, so a handler equals its own target and equals
 * another handler wrapping an equal target.
 */
package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ProxyHandler implements InvocationHandler {
   public final Object target;

   public ProxyHandler(Object target) {
      this.target = target;
   }

   @Override
   public final boolean equals(Object other) {
      boolean matches = false;
      if (other == null) {
         return false;
      } else {
         if (other instanceof ProxyHandler) {
            // Unwraps another handler so that two handlers over equal targets compare equal.
            other = ((ProxyHandler)other).target;
         }

         if (this.target.equals(other)) {
            matches = true;
         }

         return matches;
      }
   }

   @Override
   public final int hashCode() {
      return this.target.hashCode();
   }

   @Override
   public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      Object target = this.target;
      ClassLoader loader = target.getClass().getClassLoader();

      // Resolve the same method through the target's own class loader.
      try {
         // forName with true also runs the class's static initialization if it has not run yet;
         // getDeclaredMethod sees only methods declared on that exact class, not inherited ones.
         return Class.forName(method.getDeclaringClass().getName(), true, loader)
            .getDeclaredMethod(method.getName(), method.getParameterTypes())
            .invoke(target, args);
      } catch (InvocationTargetException e) {
         // Rethrows the exception thrown by the target method itself rather than the reflective
         // wrapper.
         throw e.getTargetException();
      } catch (ReflectiveOperationException e) {
         // Lookup or access failures become an unchecked RuntimeException that names the method.
         throw new RuntimeException("Reflection failed for method " + method, e);
      }
   }
}
