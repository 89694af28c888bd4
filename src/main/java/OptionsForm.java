/*
 * Creates an untitled Form that keeps the Empire and mode and registers itself as its own command
 * listener; it adds no items or commands. commandAction and the three on-handlers have empty
 * bodies, so a command changes nothing.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/* ---------------------------------------------------------------------------------------------------------
 this Form is a placeholder for the game options; its handlers do nothing
 -------------------------------------------------------------------------------------------------------- */
public  class OptionsForm extends Form implements CommandListener
{
    Empire game;
    ChoiceGroup choices;
    Command okCommand;
    Command cancelCommand;
    int mode=0;

    public OptionsForm(Empire empire,int mode,int selectedOptions)
    {
        super("");
        game=empire;
        this.mode=mode;
        this.setCommandListener(this);
    }
    public void onSelect(){}
    public void onBack(){}
    public void onCancel(){}
    public void commandAction(Command c,Displayable d){}
}
