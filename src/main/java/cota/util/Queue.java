package cota.util;

/**
 * Ordered list of Objects that grows as needed.
 */
public class Queue
{
   Object[] elements = new Object[8];
   int size = 0;

   public void addObject(Object o)
   {
      if (size == elements.length)
      {
         // Doubles the capacity, which starts at 8.
         Object[] bigger = new Object[size * 2];
         System.arraycopy(elements, 0, bigger, 0, size);
         elements = bigger;
      }
      elements[size++] = o;
   }

   public Object elementAt(int i)
   {
      // Checks against size, not capacity, so unused slots are never read.
      if (i < 0 || i >= size)
         throw new ArrayIndexOutOfBoundsException(i);
      return elements[i];
   }

   public int size()
   {
      return size;
   }

   /**
    * Removes and returns the first element, or null when the queue is empty.
    */
   public Object removeFirst()
   {
      if (size == 0)
         return null;
      Object o = elements[0];
      // Shifts every element down, so this costs time linear in size.
      System.arraycopy(elements, 1, elements, 0, size - 1);
      // Clears the freed slot so it holds no reference.
      elements[--size] = null;
      return o;
   }

   /**
    * Removes and returns the last element, or null when the queue is empty.
    */
   public Object removeLast()
   {
      if (size == 0)
         return null;
      Object o = elements[--size];
      elements[size] = null;
      return o;
   }

   /**
    * Removes element i by moving the last element into its place.
    */
   public void removeWithoutOrder(int i)
   {
      // A bounds check that throws before anything changes.
      elementAt(i);
      // Order is lost. Removing the last element just clears it.
      elements[i] = elements[--size];
      elements[size] = null;
   }

   public void printLines()
   {
      for (int i = 0; i < size; i++)
         System.out.println(elements[i]);
   }
}
