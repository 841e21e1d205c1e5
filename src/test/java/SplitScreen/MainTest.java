/*
 * Tests for Main's split window: each test starts the JavaFX toolkit once, builds Main on a fresh
 * Stage and inspects the scene graph it produced. Every scene read or change goes through fx,
 * which queues work on the FX thread and blocks the test thread for the result, so assertions see
 * updates queued earlier. Calls that block, such as getUserInput, run on their own threads, and
 * waitUntil polls until the window reaches the expected state. The tests cover layout, prompting,
 * line and image output, clearing, and exceptions thrown by runCommands.
 */
package SplitScreen;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Orientation;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each test starts Main on a new Stage as the launcher does and reaches its nodes
 * through the scene graph. Runs headless on Monocle (see the pom).
 */
public class MainTest
{
    @BeforeAll
    static void startToolkit() throws Exception
    {
        // The latch lets the test thread wait until the toolkit has finished starting; the
        // assertion fails if that takes more than 10 seconds.
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(10, SECONDS));
    }

    // Runs on the FX thread after what is queued before it, and waits for the result
    private static <T> T fx(Callable<T> call) throws Exception
    {
        // A FutureTask rethrows anything the callable throws as an ExecutionException from get, so
        // a failed assertion inside an fx lambda also fails the test.
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(10, SECONDS);
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception
    {
        // Polls at most 200 times, 50 ms apart, so about 10 seconds in all; it returns quietly on
        // timeout and leaves the failure to the assertion that follows.
        for ( int i = 0; i < 200 && !done.call(); i++ )
            Thread.sleep(50);
    }

    private static Stage start(Main main) throws Exception
    {
        // A Stage has to be created and shown on the FX thread, so both steps run inside fx.
        return fx(() ->
        {
            Stage stage = new Stage();
            main.start(stage);
            return stage;
        });
    }

    // 0 is the upper pane, 1 the lower
    private static VBox pane(Stage stage, int index)
    {
        // The casts assume a SplitPane root whose items are ScrollPanes holding VBoxes, so a
        // change to that layout shows up here as a ClassCastException.
        SplitPane root = (SplitPane) stage.getScene().getRoot();
        return (VBox) ((ScrollPane) root.getItems().get(index)).getContent();
    }

    private static List<String> lines(Stage stage) throws Exception
    {
        // Every child of the lower pane is cast to Text, so this helper suits only tests that
        // output lines and no images.
        return fx(() -> pane(stage, 1).getChildren().stream()
                .map(node -> ((Text) node).getText()).collect(Collectors.toList()));
    }

    // Calls getUserInput off the FX thread, as runCommands does, and waits for the field to show
    private static CompletableFuture<String> ask(Main main, VBox upper, String prompt) throws Exception
    {
        // getUserInput waits until an answer is submitted, so it runs on a thread of its own;
        // meanwhile the FX thread stays free to handle the field and the button.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(
                () -> main.getUserInput(prompt), command -> new Thread(command).start());
        // Two children means the prompt Text plus the input HBox.
        waitUntil(() -> fx(() -> upper.getChildren().size() == 2));
        return answer;
    }

    @Test
    void startBuildsSplitWindowThenRunsCommandsOffFxThread() throws Exception
    {
        // The Stage exists before Main does, so the runCommands override can ask whether it is
        // already showing.
        Stage stage = fx(Stage::new);
        CompletableFuture<Boolean> ranAfterShowOffFx = new CompletableFuture<>();
        Main main = new Main()
        {
            @Override
            public void runCommands()
            {
                // Completes with true only if runCommands ran after the window was shown and not
                // on the FX thread.
                ranAfterShowOffFx.complete(stage.isShowing() && !Platform.isFxApplicationThread());
            }
        };
        fx(() ->
        {
            main.start(stage);
            Scene scene = stage.getScene();
            SplitPane root = (SplitPane) scene.getRoot();
            assertEquals(Orientation.VERTICAL, root.getOrientation());
            assertArrayEquals(new double[]{0.2}, root.getDividerPositions(), 0.01);
            assertEquals(2, root.getItems().size());
            assertTrue(root.getItems().stream().allMatch(item -> item instanceof ScrollPane));
            assertEquals(800, scene.getWidth());
            assertEquals(600, scene.getHeight());
            List<?> upper = pane(stage, 0).getChildren();
            assertEquals(1, upper.size());
            assertEquals("", ((Text) upper.get(0)).getText());
            return null;
        });
        // Fails on false, or if runCommands is not called within 10 seconds.
        assertTrue(ranAfterShowOffFx.get(10, SECONDS));
    }

    @Test
    void getUserInputReturnsWhatIsSubmittedAndHidesTheField() throws Exception
    {
        Main main = new Main();
        Stage stage = start(main);
        VBox upper = pane(stage, 0);
        Text prompt = (Text) upper.getChildren().get(0);

        CompletableFuture<String> answer = ask(main, upper, "Name?");
        // The text is set and the button fired in a single FX task, so the field is never
        // submitted empty.
        HBox inputHB = fx(() ->
        {
            assertEquals("Name?", prompt.getText());
            HBox shown = (HBox) upper.getChildren().get(1);
            ((TextField) shown.getChildren().get(0)).setText("Ada");
            ((Button) shown.getChildren().get(1)).fire();
            return shown;
        });
        // The field is kept so the test can check that it is cleared after submitting and shown
        // again on the next call.
        TextField field = (TextField) inputHB.getChildren().get(0);
        assertEquals("Ada", answer.get(10, SECONDS));
        fx(() ->
        {
            assertEquals("", prompt.getText());
            assertEquals("", field.getText());
            assertEquals(List.of(prompt), upper.getChildren());
            return null;
        });

        // A second call shows the field once again; Enter on an empty field submits ""
        answer = ask(main, upper, "Again?");
        fx(() ->
        {
            assertEquals("Again?", prompt.getText());
            // The second call shows the same HBox instance again rather than building a new one.
            assertEquals(List.of(prompt, inputHB), upper.getChildren());
            field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER,
                    false, false, false, false));
            return null;
        });
        assertEquals("", answer.get(10, SECONDS));
    }

    @Test
    void outputLineShowsLinesInOrderInCourierNew() throws Exception
    {
        Main main = new Main();
        Stage stage = start(main);
        main.outputLine("first");
        main.outputLine("second");
        // lines reads through fx, so anything queued on the FX thread before the read has already
        // run.
        assertEquals(List.of("first", "second"), lines(stage));
        assertTrue(fx(() -> pane(stage, 1).getChildren().get(0).getStyle()).contains("'Courier New'"));
    }

    @Test
    void outputImageShowsTheImageView() throws Exception
    {
        Main main = new Main();
        Stage stage = start(main);
        ImageView image = new ImageView();
        main.outputImage(image);
        assertEquals(List.of(image), fx(() -> List.copyOf(pane(stage, 1).getChildren())));
    }

    @Test
    void clearOutputRemovesOnlyWhatWasSentBefore() throws Exception
    {
        Main main = new Main();
        Stage stage = start(main);
        main.outputLine("before");
        // Only "after" is expected: clearing removes the earlier line, and output sent later still
        // appears.
        main.clearOutput();
        main.outputLine("after");
        assertEquals(List.of("after"), lines(stage));
    }

    @Test
    void exceptionInRunCommandsIsPrintedAndWindowStaysOpen() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard error goes to an auto-flushing buffer that the test can search; the finally
        // block restores the real stream for the other tests.
        System.setErr(new PrintStream(printed, true));
        try
        {
            Stage stage = start(new Main()
            {
                @Override
                public void runCommands() { throw new IllegalStateException("coder fault"); }
            });
            // runCommands throws on another thread, so the test polls for up to 10 seconds for the
            // message to appear.
            waitUntil(() -> printed.toString().contains("coder fault"));
            assertTrue(printed.toString().contains("IllegalStateException: coder fault"));
            assertTrue(fx(stage::isShowing));
        }
        finally { System.setErr(err); }
    }
}
