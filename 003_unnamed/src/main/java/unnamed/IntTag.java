/*
 * A node carrying one int value, tagged with kind 3.
 */
package unnamed;

public final class IntTag extends Node {
   public int value;

   public IntTag(int v) {
      this.value = v;
      this.kind = 3;
   }
}
