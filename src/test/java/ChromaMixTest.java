/*
 * Runs the sketch in a temporary sketch folder, copies each finished frame through a post hook,
 * then drives it with queued mouse and key events and waits on frameCount before checking its
 * fields and pixels. Every test shares the one running sketch, so each starts from the board and
 * count the previous one left; the test marked order 1 runs first and so sees the starting board.
 * The click, drag and board helpers wait three frames after posting events so the snapshot shows
 * their effect.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.*;
import processing.core.PApplet;
import processing.core.PImage;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Starts the sketch as main() does, drives it with window events and reads what it draws. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(30)
public class ChromaMixTest {
  /**
   * One instance serves all tests because of the per-class lifecycle.
   */
  final chroma_mix_export s = new chroma_mix_export();
  File folder;
  volatile PImage frame; // the last finished frame, taken on the sketch's own thread

  @BeforeAll
  void start() throws Exception {
    folder = Files.createTempDirectory("chroma").toFile();
    // Registered before the sketch starts so the hook copies frames from the very first draw.
    s.registerMethod("post", this);
    // The sketch path sends saved images into the temporary folder, which the key test later
    // lists.
    PApplet.runSketch(new String[] {"--sketch-path=" + folder, "chroma_mix_export"}, s);
    frames(3);
  }

  public void post() { frame = s.get(); }

  void frames(int n) throws InterruptedException {
    // Polls every 5 ms; if drawing stops, only the class timeout ends the wait.
    int end = s.frameCount + n;
    while (s.frameCount < end) Thread.sleep(5);
  }

  void mouse(int action, int x, int y) {
    // postEvent queues the event for the sketch's own thread rather than handling it here.
    s.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
  }

  void click(int x, int y, int times) throws InterruptedException {
    for (int i = 0; i < times; i++) { mouse(MouseEvent.PRESS, x, y); mouse(MouseEvent.RELEASE, x, y); }
    frames(3);
  }

  void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
    // The move and wait come first, so the sketch already has the mouse over the start point when
    // the press arrives.
    mouse(MouseEvent.MOVE, x0, y0);
    frames(3);
    mouse(MouseEvent.PRESS, x0, y0);
    mouse(MouseEvent.DRAG, x1, y1);
    mouse(MouseEvent.RELEASE, x1, y1);
    frames(3);
  }

  /** Sets the pending count to n with minus and plus, then presses the new board button. */
  void board(int n) throws InterruptedException {
    // The count never passes 80, so 80 minus presses bring any count to 0; n plus presses then
    // give exactly n.
    click(25, 825, 80);
    click(84, 825, n);
    click(110, 825, 1);
  }

  Set<Integer> cells() {
    Set<Integer> cells = new HashSet<>();
    for (int i = 0; i < s.num; i++) {
      assertTrue(s.x[i] % 100 == 0 && s.y[i] % 100 == 0 && s.x[i] >= 0 && s.x[i] < 1000
          && s.y[i] >= 0 && s.y[i] < 800);
      // Cells sit on multiples of 100 with x below 1000, so x + 10·y is unique per cell, e.g.
      // (300, 200) gives 2300.
      cells.add(s.x[i] + 10 * s.y[i]);
    }
    return cells;
  }

  /** The part of the bar where the pending count is written. */
  PImage countArea() { return frame.get(40, 815, 30, 20); }

  int gridPixels() {
    int n = 0;
    // Counts only the grid line colour, and only in the board area above the bar.
    for (int p : frame.get(0, 0, 1000, 800).pixels) if (p == 0xffe6e6e6) n++;
    return n;
  }

  /** Each triangle shows the blend with the piece in the next cell on its side, or its own colour. */
  void assertMixed() {
    for (int i = 0; i < s.num; i++) {
      int x = s.x[i] + 50, y = s.y[i] + 50;
      // Points 40 px from the centre toward each edge fall inside that side's triangle.
      assertEquals(expected(i, 0, -1), frame.get(x, y - 40));
      assertEquals(expected(i, 1, 0), frame.get(x + 40, y));
      assertEquals(expected(i, 0, 1), frame.get(x, y + 40));
      assertEquals(expected(i, -1, 0), frame.get(x - 40, y));
    }
  }

  int expected(int i, int dx, int dy) {
    for (int j = 0; j < s.num; j++)
      if (s.x[j] == s.x[i] + 100 * dx && s.y[j] == s.y[i] + 100 * dy) return s.lerpColor(s.c[j], s.c[i], .5f);
    return s.c[i];
  }

  int cursorAt(int x, int y) throws InterruptedException {
    mouse(MouseEvent.MOVE, x, y);
    frames(3);
    return ((Component) s.getSurface().getNative()).getCursor().getType();
  }

  @Test
  @Order(1)
  void startShowsTwentyPiecesTheGridAndTheCount() {
    assertEquals(1000, s.width);
    assertEquals(850, s.height);
    assertEquals(20, s.prenum);
    assertEquals(20, cells().size());
    assertTrue(gridPixels() > 0);
    assertEquals(0xff000000, frame.get(500, 840));
    assertTrue(Arrays.stream(countArea().pixels).anyMatch(p -> p != 0xff000000));
  }

  @Test
  void touchingTrianglesBlendAndEdgesKeepTheirColour() throws Exception {
    board(80);
    assertEquals(80, cells().size());
    assertMixed();
  }

  @Test
  void dragMovesAPieceByWholeCellsAndPressOnEmptyCellMovesNothing() throws Exception {
    board(2);
    // The target is the cell left of piece 1, or right of it in column 0. If that cell is piece
    // 0's own, the cell above is used, or the one below in row 0.
    int tx = s.x[1] == 0 ? 100 : s.x[1] - 100, ty = s.y[1];
    if (tx == s.x[0] && ty == s.y[0]) { tx = s.x[1]; ty = s.y[1] == 0 ? 100 : s.y[1] - 100; }
    // Dropping at (30, 70) inside the target cell checks that the piece lands on the whole cell.
    drag(s.x[0] + 50, s.y[0] + 50, tx + 30, ty + 70);
    assertEquals(tx, s.x[0]);
    assertEquals(ty, s.y[0]);
    assertMixed();

    int[] xs = s.x.clone(), ys = s.y.clone();
    int empty = 0;
    while (cells().contains(empty % 10 * 100 + empty / 10 * 1000)) empty++;
    drag(empty % 10 * 100 + 50, empty / 10 * 100 + 50, 550, 450);
    assertArrayEquals(xs, s.x);
    assertArrayEquals(ys, s.y);
  }

  @Test
  void minusAndPlusChangeTheShownCountBetween0And80() throws Exception {
    int num = s.num;
    // From 20, 81 presses reach 0. Three plus and one minus give 2, and 90 plus stop at 80.
    click(25, 825, 81);
    assertEquals(0, s.prenum);
    click(84, 825, 3);
    click(25, 825, 1);
    assertEquals(2, s.prenum);
    PImage shown = countArea();
    click(84, 825, 90);
    assertEquals(80, s.prenum);
    assertFalse(Arrays.equals(shown.pixels, countArea().pixels));
    assertEquals(num, s.num);
  }

  @Test
  void newBoardLaysOutThePendingCountWithANewSeed() throws Exception {
    int seed = s.seed;
    board(5);
    assertEquals(5, cells().size());
    assertNotEquals(seed, s.seed);
  }

  @Test
  void gridButtonHidesAndShowsTheLines() throws Exception {
    board(0);
    assertTrue(gridPixels() > 0);
    click(190, 825, 1);
    assertEquals(0, gridPixels());
    click(190, 825, 1);
    assertTrue(gridPixels() > 0);
  }

  @Test
  void handOverPiecesAndButtonsArrowElsewhere() throws Exception {
    board(1);
    assertEquals(Cursor.HAND_CURSOR, cursorAt(s.x[0] + 50, s.y[0] + 50));
    // With only one piece, the neighbouring cell in column 1 or column 0 is empty.
    assertEquals(Cursor.DEFAULT_CURSOR, cursorAt(s.x[0] == 0 ? 150 : 50, s.y[0] + 50));
    for (int x : new int[] {25, 84, 110, 190}) assertEquals(Cursor.HAND_CURSOR, cursorAt(x, 825));
    assertEquals(Cursor.DEFAULT_CURSOR, cursorAt(500, 825));
  }

  @Test
  void sKeySavesTheFrameAndOtherKeysDoNot() throws Exception {
    for (char k : new char[] {'s', 'S'}) {
      File saved = new File(folder, s.seed + "_" + s.num + ".png");
      saved.delete();
      s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, 'S'));
      // Waits up to 200 × 10 ms for the file to appear.
      for (int t = 0; t < 200 && !saved.exists(); t++) Thread.sleep(10);
      assertTrue(saved.exists());
      saved.delete();
    }
    s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, 'x', 'X'));
    frames(5);
    // Each saved file was deleted, so any file here would have come from 'x'.
    assertEquals(0, folder.list().length);
  }
}
