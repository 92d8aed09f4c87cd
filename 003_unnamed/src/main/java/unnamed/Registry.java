/*
 * A type-2 focus grid carrying two empty hashtables, objects and byKey.
 */
package unnamed;

import java.util.Hashtable;

public final class Registry extends FocusGrid {
   public Hashtable objects;
   public Hashtable byKey;

   public Registry()
   {
      this.type = 2;
      this.objects = new Hashtable();
      this.byKey = new Hashtable();
   }
}
