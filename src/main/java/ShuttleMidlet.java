/*
 * Serves as the application entry point and as a shared toolbox: static fields hold the single
 * instance, the image bank, the sound player, the screens, the random generator and the game
 * counters that other classes read directly. The constructor records the instance and starts menu
 * music before it builds and initializes the game screen. Text is drawn from a bitmap font sheet
 * whose glyph widths are in FONT_WIDTHS, and digits from a separate strip. tileImage and
 * fillPolygonRect restore the caller's clip, while drawText and drawDigits leave the clip on the
 * last glyph drawn.
 */
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ShuttleMidlet extends MIDlet {
    static ShuttleMidlet instance;

    /**
     * Glyph order of the font sheet: a character's index here gives its row (index / 13) and its
     * column (index % 13) in FONT_WIDTHS. Characters not found here, including uppercase letters
     * and space, move the pen FONT_SPACING pixels without drawing.
     */
    static final String charset = "abcdefghijklmnopqrstuvwxyz!\"$%+,-./:;<=>?*0123456789";
    /**
     * Order of the glyphs in the digit strip that drawDigits uses, each 6 pixels wide.
     */
    static final String DIGITS = "0123456789";
    static final String LETTER_A = "A";
    static final String LETTER_B = "B";
    static final String LETTER_C = "C";
    static final String LETTER_D = "D";

    static final int ANCHOR_TOP_LEFT = Graphics.TOP | Graphics.LEFT;
    static final int CELL_SIZE = 40;
    static final int MOVE_STEP = 36;
    static final int MAX_LIVES = 3;
    static final int TIMER_LIMIT = 17;

    static final int STATE_MENU = 0;
    static final int STATE_PLAYING = 1;
    static final int STATE_PAUSED = 2;
    static final int STATE_OVER = 3;
    static final int STATE_SCORE = 4;
    static final int STATE_GALLERY = 7;

    static ImageBank imageBank;
    static final Random random = new Random();
    static int levelCounter = 0;
    static int startLevel = 1;
    static GameSettings menuScreen;
    static GameSettings gameScreen;
    static GameCanvas gameCanvas;
    static SoundPlayer soundPlayer;
    static boolean firstRun;
    static boolean sfxEnabled;
    static int score;
    static int lastVolume;
    static int level;
    private int speed;
    static Image currentImage;

    static final String APP_NAME = "babes_shuttle";
    static final String LANG_CODE = "cz";

    static final String MSG_WAIT = "cekejte prosim...";
    static final String BTN_CONTINUE = "pokracovat";
    static final String BTN_NEW_GAME = "nova hra";
    static final String BTN_SETTINGS = "nastaveni";
    static final String BTN_INSTRUCTIONS = "instrukce";
    static final String BTN_LEGEND = "legenda";
    static final String BTN_AUTHORS = "autori";
    static final String LABEL_DEVELOPED = "vyvinul";
    static final String LABEL_COMPANY = "northwind studio";
    static final String LABEL_COPYRIGHT = "copyright 2005";
    static final String LABEL_WEBSITE = "www.northwind.example";
    static final String EMPTY = "";
    static final String BTN_END = "konec";
    static final String BTN_BACK = "zpet";
    static final String BTN_SEND = "poslat";
    static final String MSG_SENDING = "posilam...";
    static final String MSG_SEND_OK = "Skore poslano uspesne...";
    static final String MSG_SEND_FAIL = "Posilani skore selhalo!";
    static final String LABEL_HIGHSCORE = "nej. skore";
    static final String MSG_SUCCESS = "uspesne!";
    static final String MSG_GALLERY = "prohlidni si galerii...";
    static final String MSG_TIME_UP = "cas skoncil!";
    static final String MSG_LIFE_LOST = "ztratils zivot!";
    static final String MSG_GAME_OVER = "konec hry!";
    static final String BONUS_50 = "+50";
    static final String BONUS_500 = "+500";
    static final String BONUS_LIFE = "+zivot";
    static final String BONUS_TIME = "+cas";
    static final String BONUS_SHIELD = "+stit";

    static final String LABEL_PAUSE = "pauza";
    static final String MSG_PRESS_KEY = "stiskni klavesu";
    static final String MSG_PRESS_FIRE = "stiskni strelbu";
    static final String LABEL_VIBRATION = "vibrace";
    static final String LABEL_MUSIC = "hudba";
    static final String LABEL_MUSIC_VOLUME = "hlas. hudby";
    static final String LABEL_SOUNDS = "zvuky";
    static final String LABEL_SOUND_VOLUME = "hlas. zvuku";
    static final String BTN_SAVE = "ulozit";
    static final String BTN_ON = "zap.";
    static final String BTN_OFF = "vyp.";
    static final String LABEL_ENTER_NAME = "vloz jmeno";
    static final String BTN_GALLERY = "galerie";
    static final String LABEL_UNLOCKED = "odemknute obrazky";
    static final String HELP_TEXT = "ovladej lod pomoci kurzorovych klaves (klavesy 4, 6, 8, 2 nebo joystick) a zabirej nepratelske uzemi. behem ohranicovani se vyhni vsem nepratelum. dej si pozor take na bosse a jeho smrtici strely. behem hrani muzes vzit bonus a dostat extra zivot, skore, cas i stit (ktery te udela na chvilku nesmrtelnym). nahore na displeji vidis (z leva do prava) tvoje aktualni skore, pocet zivotu, level (a prostedi) a procentuelni zaplneni nepratelskeho uzemi.";

    static final int FONT_HEIGHT = 12;
    static final int FONT_SPACING = 3;

    /**
     * Pixel widths of the 52 glyphs, 13 per row in charset order, one row per FONT_HEIGHT-tall row
     * of the sheet; for example 'i' (index 8) is 5 wide and 'm' (index 12) is 12 wide.
     */
    static final int[][] FONT_WIDTHS = {
        {8, 8, 8, 8, 8, 8, 8, 8, 5, 8, 8, 8, 12},
        {8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 8, 8, 8},
        {5, 7, 8, 13, 7, 4, 7, 4, 9, 4, 4, 6, 7},
        {6, 8, 7, 8, 6, 8, 8, 8, 8, 8, 8, 8, 8}
    };

    /**
     * Scratch corner arrays reused by every fillPolygonRect call instead of allocating new ones
     * for each fill.
     */
    private static int[] polyX = new int[4];
    private static int[] polyY = new int[4];

    /**
     * The instance is stored first because SoundPlayer's constructor reads ShuttleMidlet.instance.
     */
    public ShuttleMidlet() throws Exception {
        instance = this;
        soundPlayer = new SoundPlayer();
        soundPlayer.playMenuMusic();

        firstRun = false;
        gameScreen = new GameSettings();
        gameScreen.init();
    }

    static void incrementLevel() {
        level++;
    }

    int getMaxScore() {
        return 90000;
    }

    int getLevelTime() {
        return 45;
    }

    /**
     * Up to level 3 the delay is the fixed 65535; above that it is the sum of two random values,
     * one below 15000 and one below level * 1500. At level 4 that is 0..14999 plus 0..5999, at
     * most 20998.
     */
    int rollBonusDelay() {
        int delay = 65535;
        if (level > 3) {
            delay = randomBelow(15000) + randomBelow(level * 1500);
        }
        return delay;
    }

    /**
     * level counts from 0, while the number returned here counts from 1.
     */
    static int getLevelNumber() {
        return level + 1;
    }

    /**
     * The index argument is not used; every call returns image 6 of the bank.
     */
    static Image getShipImage(int index) {
        return imageBank.getImage(6);
    }

    /**
     * The index argument is not used; every call returns image 5 of the bank.
     */
    static Image getEnemyImage(int index) {
        return imageBank.getImage(5);
    }

    /**
     * Drops the previous image and requests a collection before loading, so the old image can be
     * reclaimed before the new one is decoded. Indexes 0 to 7 load /0.png to /7.png; any other
     * index, or a failed load, returns null.
     */
    static Image loadNumberedImage(int index) {
        currentImage = null;
        System.gc();

        if (index == 0)
            currentImage = loadImage("/0.png");
        if (index == 1)
            currentImage = loadImage("/1.png");
        if (index == 2)
            currentImage = loadImage("/2.png");
        if (index == 3)
            currentImage = loadImage("/3.png");
        if (index == 4)
            currentImage = loadImage("/4.png");
        if (index == 5)
            currentImage = loadImage("/5.png");
        if (index == 6)
            currentImage = loadImage("/6.png");
        if (index == 7)
            currentImage = loadImage("/7.png");

        return currentImage;
    }

    public void startApp() {
        // callSerially runs the game screen's run method on the event thread, so the screen must
        // be a Runnable.
        Display.getDisplay(instance).callSerially(gameScreen);
        Display.getDisplay(instance).setCurrent(gameScreen);
    }

    public void pauseApp() {
        if (gameCanvas != null) {
            gameCanvas.pause();
        }
    }

    /**
     * imageBank and soundPlayer are used without null checks, so both must exist when this runs.
     * The shared references are nulled before the collection request.
     */
    public void destroyApp(boolean unconditional) {
        if (gameCanvas != null) {
            gameCanvas.stop(true);
        }
        soundPlayer.stopMusic();
        soundPlayer = null;
        imageBank.release();
        imageBank = null;
        gameScreen = null;
        gameCanvas = null;
        System.gc();
    }

    public static void quitApp() {
        // The platform does not call destroyApp after notifyDestroyed, so cleanup runs here first;
        // the instance is cleared last because both calls go through it.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Clips to the target rectangle, which replaces the caller's clip rather than intersecting
     * with it, then tiles the image from the top-left. For example, x 5 and width 30 with a
     * 16-pixel tile become start 4 and width 31, so tiles are drawn at 4 and 20.
     */
    static void tileImage(Graphics graphics, Image image, int x, int y, int width, int height) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        graphics.setClip(x, y, width, height);

        // An odd positive coordinate moves one pixel left or up and the size grows by one so the
        // far edge stays covered. A negative odd value gives a remainder of -1 and is left as it
        // is.
        if (x % 2 > 0) {
            x--;
            width++;
        }
        if (y % 2 > 0) {
            y--;
            height++;
        }

        for (int px = x; px < x + width; px += image.getWidth()) {
            for (int py = y; py < y + height; py += image.getHeight()) {
                graphics.drawImage(image, px, py, ANCHOR_TOP_LEFT);
            }
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Uses the DirectGraphics polygon fill because it takes an ARGB color, so the top byte gives
     * translucency; drawBubble's 0x55333333 gives a see-through shadow.
     */
    static void fillPolygonRect(Graphics graphics, int x, int y, int width, int height, int color) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        graphics.setClip(x, y, width, height);

        polyX[0] = x;
        polyX[1] = x + width;
        polyX[2] = x + width;
        polyX[3] = x;
        polyY[0] = y;
        polyY[1] = y;
        polyY[2] = y + height;
        polyY[3] = y + height;

        DirectUtils.getDirectGraphics(graphics).fillPolygon(polyX, 0, polyY, 0, 4, color);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The remainder keeps the sign of nextInt, so the result lies from -(bound-1) to bound-1, for
     * example -9..9 for bound 10. A bound of 0 throws ArithmeticException.
     */
    static final int randomInt(int bound) {
        return random.nextInt() % bound;
    }

    /**
     * The remainder's magnitude is below bound, so Math.abs cannot overflow and the result is
     * 0..bound-1.
     */
    static final int randomBelow(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Gives 0..bound-1 cast to byte, so bounds above 128 can wrap values past 127 into negative
     * bytes.
     */
    static final byte randomByte(int bound) {
        return (byte) Math.abs(randomInt(bound));
    }

    /**
     * Returns null when the resource is missing or cannot be decoded; the exception is only
     * printed.
     */
    static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("Exception : " + e.getMessage());
        }
        return image;
    }

    /**
     * Centers a rounded box 10 pixels wider than the text and 20 high in an areaW by areaH area,
     * shifted by the offsets. For "pauza" the text is 35 wide, so the box is 45 wide and in a
     * 176-wide area bx is (176 - 45) / 2 = 65.
     */
    static void drawBubble(Graphics graphics, String text, int areaW, int areaH, int offsetX, int offsetY, boolean flag) {
        int width = textWidth(text);
        width += 10;

        int height = 20;
        int bx = (areaW - width) / 2 + offsetX;
        int by = (areaH - height) / 2 + offsetY;

        // The shadow is filled first, offset by 4 pixels, so the box is painted over it.
        fillPolygonRect(graphics, bx + 4, by + 4, width, 25, 0x55333333);
        graphics.setColor(0xfffbd9);
        graphics.fillRoundRect(bx, by, width, height, 7, 7);
        graphics.setColor(0xffffff);
        graphics.setColor(0);
        graphics.drawRoundRect(bx, by, width, height, 7, 7);
        drawText(text, bx + 6, by + 4, graphics);
        System.gc();
    }

    /**
     * Each glyph adds its width minus one, the same one-pixel overlap drawText uses as it moves
     * the pen, so centering matches what is drawn. For "ok", 'o' (row 1, col 1) and 'k' (row 0,
     * col 10) are both 8 wide, giving 7 + 7 = 14.
     */
    static final int textWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int index = charset.indexOf(text.charAt(i));
            if (index < 0) {
                width += FONT_SPACING;
            } else {
                width += FONT_WIDTHS[index / 13][index % 13] - 1;
            }
        }
        return width;
    }

    static final void drawTextCentered(String text, int y, Graphics graphics, Canvas canvas) {
        drawText(text, (canvas.getWidth() - textWidth(text)) / 2, y, graphics);
    }

    /**
     * Fixed 3-pixel left margin.
     */
    static final void drawTextLeft(String text, int y, Graphics graphics, Canvas canvas) {
        drawText(text, 3, y, graphics);
    }

    /**
     * The right edge keeps the same 3-pixel margin as drawTextLeft.
     */
    static final void drawTextRight(String text, int y, Graphics graphics, Canvas canvas) {
        drawText(text, canvas.getWidth() - textWidth(text) - 3, y, graphics);
    }

    /**
     * For each glyph, clips to that glyph's cell at the pen and draws the whole sheet shifted so
     * the cell falls under the clip.
     */
    static final void drawText(String text, int x, int y, Graphics graphics) {
        Image image = imageBank.getImage(0);
        for (int i = 0; i < text.length(); i++) {
            int index = charset.indexOf(text.charAt(i));
            if (index < 0) {
                x += FONT_SPACING;
            } else {
                // the font sheet holds 13 glyphs per row
                int row = index / 13;
                int col = index % 13;
                graphics.setClip(x, y, FONT_WIDTHS[row][col], FONT_HEIGHT);
                // The shift left is the sum of the widths before the glyph in its row, and the
                // shift up is row * FONT_HEIGHT; 'c' (row 0, col 2) shifts the sheet 16 pixels
                // left.
                int offset = 0;
                for (int k = 0; k < col; k++) {
                    offset += FONT_WIDTHS[row][k];
                }
                graphics.drawImage(image, x - offset, y - row * FONT_HEIGHT, ANCHOR_TOP_LEFT);
                x += FONT_WIDTHS[row][col] - 1;
            }
        }
    }

    /**
     * Digit d is shown by clipping a 6 by 7 cell and shifting the strip 6 * d pixels left, so "42"
     * draws at x and x + 6. Other characters add a 3-pixel gap.
     */
    static final void drawDigits(String text, int x, int y, Graphics graphics) {
        Image image = imageBank.getImage(1);
        for (int i = 0; i < text.length(); i++) {
            int index = DIGITS.indexOf(text.charAt(i));
            if (index < 0) {
                x += 3;
            } else {
                graphics.setClip(x, y, 6, 7);
                graphics.drawImage(image, x - 6 * index, y, ANCHOR_TOP_LEFT);
                x += 6;
            }
        }
    }
}
