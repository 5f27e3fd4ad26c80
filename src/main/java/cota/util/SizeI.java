package cota.util;

public class SizeI {
  public int w;
  public int h;

  /**
   * I stands for Int
   */
  public SizeI(int w, int h) {
    this.w = w;
    this.h = h;
  }

}
