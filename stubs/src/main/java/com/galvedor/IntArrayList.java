// Stand-in for the application server's IntArrayList: a growable list of ints.
package com.galvedor;

import java.util.Arrays;

public class IntArrayList {

  private int[] values = new int[4];
  private int size;

  public void add(int value) {
    if (size == values.length) {
      values = Arrays.copyOf(values, size * 2);
    }
    values[size++] = value;
  }

  public int[] toArray() {
    return Arrays.copyOf(values, size);
  }
}
