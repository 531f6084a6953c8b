/*
 * Asks for a player name to go with a score that was just earned, using one text field pre-filled
 * with the remembered name and an OK command. On OK it saves the lowercased name with the score,
 * refreshes the game screen, remembers the typed name as it was entered and selects the score
 * screen. It then resumes menu music and shows the game screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener {
   int score;
   boolean saving = false;
   TextField nameField;

   public NameEntryForm(int scoreVal) {
      super("babes_shuttle");
      // At most 10 characters.
      nameField = new TextField("vloz jmeno:", GameSettings.playerName, 10, TextField.ANY);
      score = scoreVal;
      append(nameField);
      addCommand(new Command("OK", Command.OK, 1));
      setCommandListener(this);
   }

   public void commandAction(Command cmd, Displayable displayable) {
      if (cmd.getCommandType() == Command.OK) {
         // The flag is set before any work and is never cleared, so repeated OK presses on this
         // form save the score only once.
         if (saving) return;
         saving = true;
         ShuttleMidlet.gameScreen.saveScore(nameField.getString().toLowerCase(), score);
         ShuttleMidlet.gameScreen.reload();
         ShuttleMidlet.gameScreen.refresh();
         GameSettings.playerName = nameField.getString();
         GameSettings.nextScreen = GameSettings.SCREEN_SCORE;
         ShuttleMidlet.soundPlayer.playMenuMusic();
         Display.getDisplay(ShuttleMidlet.instance).setCurrent(ShuttleMidlet.gameScreen);
      }
   }
}
