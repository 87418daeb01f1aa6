/*
 * Runs a walkthrough of the social SDK as a single JUnit test under Robolectric. main stores the
 * three arguments as system properties, runs the test class, prints each failure trace and exits
 * with 0 or 1. The test configures MLHermes, then chains asynchronous calls: register, log in,
 * post with a photo, comment, like, list the latest posts, and list the post's comments. Each call
 * starts from the previous call's success callback through Step. The only state shared by the
 * callbacks and the polling loop in app is the pair of flags finished and failed, and any error
 * stops the chain by setting both.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvomex.social.CommentManager;
import com.dalvomex.social.DataHandler;
import com.dalvomex.social.DataListHandler;
import com.dalvomex.social.HermsException;
import com.dalvomex.social.MLHermes;
import com.dalvomex.social.ShuoShuoManager;
import com.dalvomex.social.UserManager;
import com.dalvomex.social.entity.Comment;
import com.dalvomex.social.entity.ShuoShuo;
import com.dalvomex.social.entity.UploadedFile;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part: point MLHermes at the back end, initialize it, then register and log in, post
 * with a photo, comment on and like the post, and list the latest posts and the post's comments.
 * Robolectric is the Android host here, so main hands the app's code to it.
 *
 *   Example <server> <appId> <appKey>
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Set by the last step or by a failure. The loop in app polls it with no time limit, so it has
     * to become true at some point or the run never ends.
     */
    private volatile boolean finished;
    /**
     * Set only in Step.onError and read after the loop, where it becomes an AssertionError so that
     * main exits with 1.
     */
    private boolean failed;
    /**
     * The three managers are fetched in app after initialize, and every callback in the chain uses
     * these fields.
     */
    private UserManager users;
    private ShuoShuoManager posts;
    private CommentManager comments;

    public static void main(String[] args) {
        // Exactly three arguments are required. Any other count exits with 2, which is kept apart
        // from the 1 that means a test failure.
        if (args.length != 3) {
            System.err.println("usage: Example <server> <appId> <appKey>");
            System.exit(2);
        }
        // The values travel through system properties because JUnit creates the test instance
        // itself and the test method takes no arguments.
        System.setProperty("example.server", args[0]);
        System.setProperty("example.appId", args[1]);
        System.setProperty("example.appKey", args[2]);
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 only if every test passed, and with 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void app() throws InterruptedException {
        // The server is set before initialize, the same order Backed uses.
        MLHermes.useServer(System.getProperty("example.server"));
        MLHermes.initialize(RuntimeEnvironment.getApplication(),
                System.getProperty("example.appId"), System.getProperty("example.appKey"));
        users = MLHermes.getUserManager();
        posts = MLHermes.getShuoShuoManager();
        comments = MLHermes.getCommentManager();

        // The millisecond suffix gives each run a new user name, so repeated runs against one
        // server do not register the same name twice.
        final String name = "demo" + System.currentTimeMillis();
        users.registerInBackground(name, "secret", new Step<JSONObject>("registered") {
            @Override
            void next(JSONObject user) {
                users.loginInBackground(name, "secret", new Step<JSONObject>("logged in") {
                    @Override
                    void next(JSONObject user) {
                        // The token from the login reply is stored before any post call is made.
                        // optString gives an empty string if the key is missing.
                        MLHermes.setSessionToken(user.optString("sessionToken"));
                        // The new user's objectId is used as the author of the post and as every
                        // user argument of the comment and the like.
                        post(user.optString("objectId"));
                    }
                });
            }
        });
        // Callbacks arrive on the main thread, which Robolectric runs here.
        while (!finished) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (failed) {
            throw new AssertionError("a call failed");
        }
    }

    private void post(final String userId) {
        ShuoShuo post = new ShuoShuo(userId);
        post.setContent("Hello from the example");
        // The photo is given as bytes in memory, so data is not null and the file name is only a
        // label, not a path that gets read.
        post.setUploadedFiles(new UploadedFile[]{new UploadedFile("photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'})});
        posts.createOrUpdateShuoShuo(post, new Step<String>("posted") {
            @Override
            void next(final String postId) {
                comments.createComment(userId, postId, "Nice!", false, userId, userId, new Step<String>("commented") {
                    @Override
                    void next(String commentId) {
                        // The like's id is only printed; reaching this callback is what moves the
                        // chain on to the list calls.
                        comments.favoriteComment(userId, postId, false, userId, userId, new Step<String>("liked") {
                            @Override
                            void next(String likeId) {
                                lists(postId);
                            }
                        });
                    }
                });
            }
        });
    }

    private void lists(final String postId) {
        posts.getLatestShuoShuos(list(new Step<List<ShuoShuo>>("latest posts") {
            @Override
            void next(List<ShuoShuo> latest) {
                comments.getComments(postId, list(new Step<List<Comment>>("comments") {
                    @Override
                    void next(List<Comment> list) {
                        // This is the only place that sets finished without failed, so the test
                        // passes only once every call in the chain has succeeded.
                        finished = true;
                    }
                }));
            }
        }));
    }

    /** Prints a result as it arrives and goes on to the next call. */
    private abstract class Step<T> extends DataHandler<T> {
        final String label;

        Step(String label) {
            this.label = label;
        }

        /**
         * Called only after a success, and only after the value has been printed.
         */
        abstract void next(T value);

        @Override
        public void onSuccess(T value) {
            System.out.println(label + ": " + value);
            next(value);
        }

        @Override
        public void onError(HermsException e) {
            System.out.println(label + " failed: " + e.getCode() + " " + e.getMessage());
            // failed is written before the volatile finished. A loop that reads finished as true
            // is then guaranteed to see failed as well.
            failed = true;
            finished = true;
        }
    }

    /** The list calls take a DataListHandler: it hands its outcome on to a Step. */
    private static <T> DataListHandler<T> list(final Step<List<T>> step) {
        // Both outcomes are forwarded unchanged, so the list calls share Step's printing and
        // failure handling.
        return new DataListHandler<T>() {
            @Override
            public void onSuccess(List<T> value) {
                step.onSuccess(value);
            }

            @Override
            public void onError(HermsException e) {
                step.onError(e);
            }
        };
    }
}
