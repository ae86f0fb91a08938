/*
 * Shows a 10×8 grid of coloured square pieces on a 1000×850 canvas, each drawn as four triangles
 * whose colour blends half-and-half with a piece on that side. setup and the "new" button both
 * fill parallel per-piece arrays (position, colour, hover, lock, drag offset) indexed by piece
 * number, and Kiss objects read those shared arrays by index. Each frame, draw paints pale bases
 * for all pieces before any triangles, so neighbour checks by pixel sampling see every occupied
 * cell. Mouse handlers pick, snap-drag and release pieces and operate the bottom-bar buttons;
 * pressing s saves the frame.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.data.IntList;

public class chroma_mix_export extends PApplet {

int cellsx = 10;
int cellsy = 8;
int num; // current number of pieces
int w = 100; // size of one cell
int w2 = w / 2;
int w4 = w / 4;
/**
 * w54 is 125 px, a quarter-cell past the far edge, so display() samples the middle of the next
 * cell to the right or below.
 */
int w54 = 5 * w4; // as parts of (1/4=one quarter)

int white = color(255); 
int gridcolor = color(230, 230, 230); // base-grid colour

IntList list; // list of ints 
/**
 * Only the first num entries are used, so pieces always land on distinct cells.
 */
int[] choice = new int[cellsx*cellsy]; // all possible positions, shuffled

Kiss kisser[]; // array of pieces' objects
int c[]; // array of pieces' colour
int x[], y[]; // array of pieces' locations
boolean overbox[]; // is mouse over piece
boolean locked[]; // have we clicked on a piece
int xoffset[], yoffset[]; // piece movement offsets

int seed; // current seed for randomness

PImage buttons, name, grid; // images
PFont font; // name-font
int prenum, gridswitch, curc; // number of pieces, show grid or not, backcolor on mouse location

public void setup() { 
  prenum = 20;
  num = 20; 
  kisser = new Kiss[num];
  c = new int[num]; 
  x = new int[num]; 
  y = new int[num]; 
  overbox = new boolean[num]; 
  locked = new boolean[num];
  xoffset = new int[num]; 
  yoffset = new int[num]; 
  seed = PApplet.parseInt(random(1000000)); 
  randomSeed(seed); 
  list = new IntList(); 
  for(int i=0; i < cellsx*cellsy; i++){list.append(i);} // all possible positions
  list.shuffle(); 
  choice = list.array(); 
  for (int i=0; i < x.length; i++) {
    x[i] = choice[i] % cellsx * w; // position x in px
    // The row index is choice[i] / cellsx; e.g. choice 37 gives x = 7*100 = 700 and y = 30/10*100
    // = 300.
    y[i] = (choice[i] - choice[i] % (cellsx) ) / (cellsx) * w; // position y in px
    c[i] = color(random(1, 255), random(1, 255), random(1, 255)); // AKA (color)red, green, blue
    // Nudging blue keeps a piece from matching the grid colour, which draw's cursor test and
    // display()'s neighbour test treat as empty.
    if(c[i] == gridcolor){
      c[i] = color(red(c[i]), green(c[i]), blue(c[i]) + 1);
    }
    kisser[i] = new Kiss(i); 
    overbox[i] = false; 
    locked[i] = false;
  } 
  
  buttons = loadImage("buttons.png"); 
  name = loadImage("name.png");
  grid = loadImage("grid.png");
  font = loadFont("GothamRounded-Book-12.vlw"); 
  textFont(font); 
  textSize(12); 
  gridswitch = 2; 
}

public void draw() {
  background(255); 
  noFill(); 
  // Even gridswitch draws grid lines; odd strokes them fully transparent and shows the grid icon
  // instead, so starting at 2 shows the grid.
  if(gridswitch % 2 == 0) stroke(gridcolor); 
  else stroke(0, 0.0f); 
  for (int l = w; l < width; l+=w) line(l, 0, l, height); 
  for(int m = w; m < width; m+=w) line(0, m, width, m);
  // All bases must be drawn before any display() call, otherwise a neighbour with a higher index
  // would still read as white and that side would not blend.
  for (int i=0; i < kisser.length; i++) kisser[i].base(); 
  for (int i=0; i < kisser.length; i++) kisser[i].display(); 
  
  for (int i=0; i < x.length; i++) if (mouseX > x[i] 
    && mouseX < x[i] + w && mouseY > y[i] 
    && mouseY < y[i] + w) overbox[i] = true; 
    else overbox[i] = false;
  
  // bottom bar
  noStroke();
  fill(0);
  rect(0, cellsy * w, width, 50);
  
  image(buttons, 0, cellsy * w);
  image(name, width - name.width, cellsy * w);
  
  fill(150);
  textAlign(CENTER);
  text(str(prenum), 55, height - 20);
  if (gridswitch % 2 != 0) image(grid, 181, cellsy * w + 16);
   
  // Over the board, any sampled colour other than white or the grid colour is a piece or its base,
  // so the cursor becomes a hand.
  curc = get(mouseX, mouseY);
  if (mouseY <= cellsy*w){
    if (curc != gridcolor && curc != white) {cursor(HAND);}
    else {cursor(ARROW);}
  }
  if (mouseY >= cellsy*w) {
    // Each button is a 19-px square between y 816 and 835: minus at 16–35, plus at 74–93, new at
    // 100–119, grid toggle at 181–200.
    if ((mouseX > 16 && mouseX < 35 && mouseY > (cellsy * w + 16)
        && mouseY < (cellsy * w + 16) + 19)
      || (mouseX > 74 && mouseX < 93 && mouseY > (cellsy * w + 16) 
        && mouseY < (cellsy * w + 16) + 19)
      || (mouseX > 181 && mouseX < 200 && mouseY > (cellsy * w + 16) 
        && mouseY < (cellsy * w + 16) + 19)
      || (mouseX > 100 && mouseX < 119 && mouseY > (cellsy * w + 16) 
        && mouseY < (cellsy * w + 16) + 19)){cursor(HAND);}
      else{cursor(ARROW);}
  }
}

public void mousePressed() {
  // Clicks in the bottom 50 px leave lock state untouched.
  if (mouseX > 0 && mouseX < width && mouseY > 0 && mouseY < height-50) {
    for (int i=0; i < x.length; i++) {
      if (overbox[i]) locked[i] = true; 
      else locked[i] = false; 
      // For the piece under the mouse this offset is 0, since the snapped cell equals its
      // position; offsets of unlocked pieces go unused.
      xoffset[i] = floor(mouseX/w) * w - x[i]; 
      yoffset[i] = floor(mouseY/w) * w - y[i];
    }
  }
  if(mouseX > 16 && mouseX < 35 && mouseY > (cellsy * w + 16) 
    && mouseY < (cellsy * w + 16) + 19){
      prenum--;
      // The count is clamped to 0..80 (cellsx*cellsy), the number of distinct cells the shuffle
      // can supply.
      if (prenum < 0) prenum = 0;
     
  }
  if(mouseX > 74 && mouseX < 93 && mouseY > (cellsy * w + 16) 
    && mouseY < (cellsy * w + 16) + 19){
      prenum++;
      if(prenum > cellsx*cellsy) prenum = cellsx*cellsy;
      
  }
  if(mouseX > 181 && mouseX < 200 && mouseY > (cellsy * w + 16) 
    && mouseY < (cellsy * w + 16) + 19){
      gridswitch++;
      
  }
  if(mouseX > 100 && mouseX < 119 && mouseY > (cellsy * w + 16) 
    && mouseY < (cellsy * w + 16) + 19){
      seed = PApplet.parseInt(random(1000000)); randomSeed(seed); 
      // The pending count only takes effect here, and every array is rebuilt at the new length.
      num = prenum; 
      kisser = new Kiss[num]; 
      c = new int[num]; 
      x = new int[num]; 
      y = new int[num]; 
      overbox = new boolean[num]; 
      locked = new boolean[num];
      xoffset = new int[num]; 
      yoffset = new int[num];
      list = new IntList(); 
      for(int i=0; i < cellsx*cellsy; i++){list.append(i);} 
      list.shuffle(); 
      choice = list.array(); 
      for (int i=0; i < x.length; i++) {
        x[i] = choice[i] % cellsx * w; // position x in px
        y[i] = (choice[i] - choice[i] % (cellsx) ) / (cellsx) * w; // position y in px
        c[i] = color(random(1, 255), random(1, 255), random(1, 255)); 
        if (c[i] == gridcolor) c[i] = color(red(c[i]), green(c[i]), blue(c[i]) + 1);
        kisser[i] = new Kiss(i);
      }
  }
}

public void mouseDragged() { 
  if (mouseX > 0 && mouseX < width && mouseY > 0 && mouseY < height-50) {
    for (int i=0; i < x.length; i++) {
      if (locked[i]) {
        // mouseX/w is already integer division, so the piece moves in whole-cell steps and keeps
        // the grid alignment that display()'s neighbour search needs.
        x[i] = floor(mouseX/w) * w - xoffset[i]; 
        y[i] = floor(mouseY/w) * w - yoffset[i];
      }
    }
  }
}

public void mouseReleased() {
  for (int i=0; i < x.length; i++) locked[i] = false;
}

public void keyPressed() { 
  if (key == 's' || key == 'S') { 
    // The file name holds the seed and piece count, e.g. 123456_20.png.
    saveFrame(str(seed) + "_" + str(num) + ".png"); 
  }
}

/**
 * Kiss holds just an index into the sketch's shared arrays; base() and display() both draw at
 * x[i], y[i].
 */
class Kiss {
  int i; 
  Kiss(int _i) { i = _i; } 
  
  public void base() { 
    noStroke(); 
    fill(254); 
    rect(x[i], y[i], w, w);
  } 
  
  public void display() { 
    noStroke(); 
    // top-pie 
    int uc = get(x[i] + w2, y[i] - w4);
    if ((uc != white && uc != gridcolor) && uc != 0) {
      for (int j=0; j < num; j++) {
        if (y[j] == y[i] - w && x[j] == x[i]) {
          // Mixes equal parts: neighbour (200,0,0) with own (0,0,100) gives (100,0,50).
          fill(lerpColor(c[j], c[i], .5f)); 
        }
      }
    } else fill(c[i]); 
    triangle(x[i], y[i], x[i] + w, y[i], x[i] + w2, y[i] + w2); 
    
    // right-pie
    int rc = get(x[i] + w54, y[i] + w2); 
    if ((rc != white && rc != gridcolor) && rc != 0) {
      for (int j=0; j < num; j++) {
        if (x[j] == x[i] + w && y[j] == y[i]) {
          fill(lerpColor(c[j], c[i], .5f));
        }
      }
    } else fill(c[i]); 
    triangle(x[i] + w, y[i], x[i] + w, y[i] + w, x[i] + w2, y[i] + w2);
    
    // down-pie
    int dc = get(x[i] + w2, y[i] + w54); 
    if ((dc != white && dc != gridcolor) && dc != 0) {
      for (int j=0; j < num; j++) { 
        if (y[j] == y[i] + w && x[j] == x[i]) {
          fill(lerpColor(c[j], c[i], .5f));
        }
      }
    } else fill(c[i]); 
    triangle(x[i], y[i] + w, x[i] + w, y[i] + w, x[i] + w2, y[i] + w2);
    
    // left-pie
    int lc = get(x[i] - w4, y[i] + w2); 
    if ((lc != white && lc != gridcolor) && lc != 0) {
      for (int j=0; j < num; j++) {
        if (x[j] == x[i] - w && y[j] == y[i]) {
          fill(lerpColor(c[j], c[i], .5f));
        }
      }
    } else fill(c[i]); 
    triangle(x[i], y[i], x[i], y[i] + w, x[i] + w2, y[i] + w2);
  }  
}

public void settings() {
  // The extra 50 px below the 800-px board hold the button bar.
  size(1000, 850);
  noSmooth();
}

public static void main(String[] passedArgs) {
  String[] appletArgs = {"chroma_mix_export"};
  if (passedArgs != null) {
    PApplet.main(concat(appletArgs, passedArgs));
  } else {
    PApplet.main(appletArgs);
  }
}
}
