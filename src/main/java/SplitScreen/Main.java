package SplitScreen;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * This template provides a JavaFX structure for executing the runCommands() method 
 * while interacting with a simple UI. The UI is split into an upper and lower 
 * region. A text-based user input is always located in the upper area. 
 * 
 * There are a few methods you can call from the runCommands() method: 
 *      - getUserInput(String), 
 *      - outputLine(String)
 *      - clearOutput()
 *      - outputImage(ImageView)
 * Read their detailed descriptions to know how to use them.
 * Do not alter any other part of the code unless you know what you're doing :)
 */
public class Main extends Application
{
    // Window parameters
    private static final double WINDOW_WIDTH = 800.0;
    private static final double WINDOW_HEIGHT = 600.0;

	public double getWindowWidth() 	{ return WINDOW_WIDTH; }
	public double getWindowHeight() 	{ return WINDOW_HEIGHT; }

    private HBox inputHB;
    private VBox upperVB, lowerVB;
    private Text upperText;
    private TextField inputField;
    private String inputStr;
    private boolean inputReceived = false;



	//=========================================================================
	// Application Launch
	// ==================
	// SUMMARY: JavaFX apps need to start their execution process through
	// a "start" function. Let's call up our initialization method
	// to get things running smoothly!
	//=========================================================================

    public void start(Stage primaryStage)
    {        
    	// Build out the root layout and add components
        SplitPane root = new SplitPane();
        layoutRoot(root);
        
        // Set up our scene
        primaryStage.setScene(new Scene(root, getWindowWidth(), getWindowHeight()));
        // Exiting also ends the coder thread, which may still be running or parked in
        // getUserInput.
        primaryStage.setOnCloseRequest(event -> System.exit(0));
        primaryStage.show();
   
        // Started only after layoutRoot has set the fields that runCommands reaches through the
        // helpers below.
        buildCoderThread();
    }
    
    // Sets up the vertical split windows and the user input
    private void layoutRoot(SplitPane root)
    {
        // Top and bottom panes
        root.setOrientation(Orientation.VERTICAL);
        // Upper pane gets 20% of the height, e.g. 120 of 600 px.
        root.setDividerPositions(0.2);

        // Top-- set up the scroller
        ScrollPane upperSP = new ScrollPane();
        upperSP.setFitToWidth(true);
        upperSP.setFitToHeight(true);
        
        // Main layout of the upper section
        upperVB = new VBox(20);
        upperVB.setPadding(new Insets(10));
        
            // Prompt text, empty until input is requested
            upperText = new Text("");
            
            // This is the textbox and button layout that only 
            // displays when the system is ready to accept input
            inputHB = new HBox(10);
            
                // Set up the button and the input field
                inputField = new TextField();
                // Leaves 150 px for the button and spacing, e.g. 800 - 150 = 650.
                inputField.setPrefWidth(getWindowWidth() - 150);
                inputField.setCursor(Cursor.DEFAULT);
                
                Button submitBtn = new Button("Submit");
                submitBtn.setOnAction(event -> onSubmitButtonPressed());
                
                // Check for the "enter" key
                inputField.addEventHandler(KeyEvent.KEY_PRESSED, event -> 
                {
                	if ( event.getCode()==KeyCode.ENTER ) 
                	{
                		// If user hits enter on the input field, treat it like 
                		// they hit that little submit button
						submitBtn.fire();
                		// Consumed so the ENTER press is not handled again further up the scene.
                		event.consume();
                	}
                });
                
                // Put the pieces together
                inputHB.getChildren().addAll(inputField, submitBtn);
            
            // Only the prompt text is shown at first
            upperVB.getChildren().addAll(upperText);
            
            // Assemble the top half
            upperSP.setContent(upperVB);
            
        // Bottom-- this is where we put our output
        ScrollPane lowerSP = new ScrollPane();
        lowerSP.setFitToWidth(true);
        lowerSP.setFitToHeight(true);
        
        lowerVB = new VBox(3);
        lowerVB.setPadding(new Insets(10));
  
        lowerSP.setContent(lowerVB);
    
        root.getItems().addAll(upperSP, lowerSP);
    }
    
    private synchronized void onSubmitButtonPressed()
    {
		// Notify that we received the user's input
    	inputStr = inputField.getText();
    	// Set the flag before notify(); the loop in getUserInput rechecks it, so a wakeup without
    	// a submit keeps waiting.
    	inputReceived = true;

    	// Clear the input field
    	inputField.clear();
    	
    	// Clear the pane and hide the input field
		upperText.setText("");
		// getUserInput adds inputHB again; removing it here keeps it from being added twice.
		upperVB.getChildren().remove(inputHB);
    	
		// Notify the thread that we got that value
    	this.notify();
    }
    
    private void buildCoderThread()
    {
    	// The asynchronous code thread-- this is kicked off when entering the program
        Task<Void> coderTask = new Task<Void>() 
        {
            @Override
            protected Void call() 
            {
            	// runCommands runs off the FX thread, so it must touch the UI only through
            	// Platform.runLater. An exception is printed and ends this thread while the window
            	// stays open.
            	try { runCommands(); } 
            	catch(Exception exc) { exc.printStackTrace(); }
            
            	return null;
            }
        };
    
        Thread coderThread = new Thread(coderTask);
        coderThread.start();
    }
	
	//===================================================
	// The coder thread stuff --- do your stuff in here!
	//===================================================
	
	// The coder thread will execute the runCommands method.
    public void runCommands(){}
	
	

	
	
	
	//================================================================
	// The following functions enable us to do our fun pseudo stuff--
    // + getUserInput(String) - 	asks the user for input
    //							shows the prompt in the upper interface and
    //							waits for a response from the user there.
    //
    // + outputLine(String) - 		displays text in the lower portion of the
    //							interface.
    //
    // + outputImage(ImageView) - 	displays an image in the lower portion
    //
    // + clearOutput() - 		clears the output
	//=================================================================
	
	public synchronized String getUserInput(String prompt)
	{
		// Reset before showing the field so a true left by an earlier submit cannot end the wait
		// at once. This method and onSubmitButtonPressed share the Main monitor, and wait()
		// releases it so the FX thread can enter onSubmitButtonPressed. Never call this on the FX
		// thread: wait() would block that thread, the queued runLater would never run and no input
		// could arrive.
		inputReceived = false;
		
		Platform.runLater(() -> 
		{
	    	// Put the prompt text into the upper area
			upperText.setText(prompt);
		
			// Make the text field appear
			upperVB.getChildren().add(inputHB);
			
			// Put the cursor in the text field-- 
    		// ready for user input
			inputField.requestFocus();
		});
		
		// Wait here for the input value
        while ( !inputReceived )
        		try { this.wait(); }
        		catch (Exception exc) { exc.printStackTrace(); }
        
        // May be an empty string when Submit is pressed with an empty field.
        return inputStr;
	}
	
	
	
	public void outputLine(String outputStr)
	{
		// Create a text box with our string in it
        Text displayText = new Text(outputStr);
        displayText.setStyle("-fx-font-family: 'Courier New'");
        
		// runLater keeps submission order, so lines appear in the order outputLine is called.
		Platform.runLater(() -> lowerVB.getChildren().add(displayText));
	}
	
	
	public void outputImage(ImageView imageView)
	{
		// A node can appear only once among a pane's children, so each call needs its own
		// ImageView.
		Platform.runLater(() -> lowerVB.getChildren().add(imageView));
	}
	
	public void clearOutput()
	{
		// Queued like the adds, so only output sent before this call is removed.
		Platform.runLater(() -> lowerVB.getChildren().clear());
	}
}
