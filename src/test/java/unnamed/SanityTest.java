package unnamed;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class SanityTest { @Test public void res() { assertEquals("Application name", RuntimeEnvironment.getApplication().getString(com.valvoria.appsi.R.string.application_name)); } }
