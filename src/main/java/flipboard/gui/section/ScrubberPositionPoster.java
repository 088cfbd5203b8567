/*
 * Starts the ad manager at the given position with 0 as its second argument, then flips the pager
 * to that index.
 */
package flipboard.gui.section;

final class ScrubberPositionPoster implements Runnable {
  final SectionFragment section;
  final int position;

  ScrubberPositionPoster(SectionFragment sectionfragment, int position) {
    section = sectionfragment;
    this.position = position;
  }


  @Override
  public final void run() {
    section.adManager.start(position, 0);
    section.getPager().flipToIndex(position, false);
  }
}
