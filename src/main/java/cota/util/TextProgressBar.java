package cota.util;

/**
 * Prints a row of dots as a progress bar on the console.
 */
public class TextProgressBar {
  long count      =  0;
  long totalCount =  0;
  long partialCount =  0;
  int  drawn = 0;
  long startTime  =  0;
  long total;
  int  numDots;
  long wholePart; // total / numDots
  long remainder;




  /**
   * @param numDots number of dots in the row
   */
  public TextProgressBar(String title, long total, int numDots) {
    // With a total of zero the fields stay zero and nothing is printed.
    if (total == 0) 
      return;

    this.total = total;
    this.numDots = numDots;
    // Spreads the total over the dots, e.g. 10 steps over 4 dots gives 2 steps per dot with 2 left
    // over.
    this.wholePart = total / numDots;
    this.remainder = total % numDots;


    Util.printPlain("     ");
    for (int i = 0; i < numDots; i++) System.out.print(".");
    System.out.println("");
    Util.printPlain("     ");

    startTime = System.currentTimeMillis();

  }

  /**
   * Advances the progress by one step.
   */
  public void tick() {
    count++;
    totalCount++;
    // On the last step the dots not yet drawn are printed, so the row always ends with numDots
    // dots.
    if (totalCount == total) {
      for (int i = 0; i < numDots - drawn; i++) System.out.print(".");

      System.out.print("\n");

    } else {
      if (count >= wholePart) {
        count -= wholePart;
        // The leftover steps add up; each time they reach numDots, one dot comes a step later. For
        // 10 over 4, the remainder sums 2, 4, so every second dot takes 3 steps.
        partialCount += remainder;
        if (partialCount >= numDots) {
          partialCount -= numDots;
          count--;
        }

        System.out.print(".");
        drawn++;
        if (drawn == numDots) {
          long endTime = System.currentTimeMillis();

          System.out.print("");
        }
      }
    }
  }
}
