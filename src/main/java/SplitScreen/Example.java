package SplitScreen;

import java.io.File;

import javafx.scene.image.ImageView;

/**
 * An example runCommands() that uses every call: what is typed is echoed in the
 * lower region, "clear" clears it and "image PATH" shows the picture file at PATH.
 * Start it with: mvn javafx:run -Djavafx.mainClass=SplitScreen.Example
 */
public class Example extends Main
{
    @Override
    public void runCommands()
    {
        while ( true )
        {
            String input = getUserInput("Type a line to echo it, \"image PATH\" to show a picture or \"clear\" to clear the output:");

            if ( input.equals("clear") )
                clearOutput();
            else if ( input.startsWith("image ") )
                // A new ImageView each time, since a node can appear only once in the output
                outputImage(new ImageView(new File(input.substring(6)).toURI().toString()));
            else
                outputLine(input);
        }
    }
}
