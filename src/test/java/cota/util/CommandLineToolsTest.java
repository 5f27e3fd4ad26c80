/*
 * Runs command-line tools in a child JVM inside a temporary folder, and compares what they print
 * with fixed expected text. The tools read and write plain files in their working folder. The
 * progress bar is instead tested in-process by capturing System.out.
 */
package cota.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineToolsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* Runs `java -cp <classpath> args...` in dir as its user would and returns what it printed. */
	static String run( File dir, String... args ) throws Throwable
	{
		// Same Java runtime and class path as the test, so the child runs the classes under test.
		ArrayList<String> cmd = new ArrayList<String>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" )));
		cmd.addAll( Arrays.asList( args ));
		File out = new File( dir, "out.txt" );
		Process p = new ProcessBuilder( cmd ).directory( dir ).redirectErrorStream( true ).redirectOutput( out ).start();
		try
		{
			assertTrue( p.waitFor( 120, TimeUnit.SECONDS ));
		}
		finally
		{
			// Stops a child that outlived the 120 s wait; a finished process is unaffected.
			p.destroyForcibly();
		}
		return new String( Files.readAllBytes( out.toPath() ));
	}

	static void write( File dir, String name, String text ) throws Throwable
	{
		Files.write( new File( dir, name ).toPath(), text.getBytes() );
	}

	@Test
	public void citibankVisaRowsFeedParseTotals() throws Throwable
	{
		File dir = tmp.getRoot();
		// One header line and four rows; the payment row with a negative amount is left out of the
		// output.
		write( dir, "visa.txt", "Statement\n01/02 01/03 SAFEWAY STORE 12.50\n01/05 01/06 SHELL OIL 30.00\n"
			+ "01/07 01/08 PAYMENT THANK YOU -100.00\n01/09 01/10 CINEMA 9.00\n" );
		String csv = run( dir, "cota.util.Citibank", "visa" );
		// Each row becomes a CSV line with placeholder fields and its amount negated.
		assertEquals( "cleared,00-00-0000,x,SAFEWAY STORE,x,\"-12.50\",x,x,x\ncleared,00-00-0000,x,SHELL OIL,x,\"-30.00\",x,x,x\n"
			+ "cleared,00-00-0000,x,CINEMA,x,\"-9.00\",x,x,x\n", csv );

		write( dir, "citibank.csv", csv );
		// Categories separated by blank lines: a name, then the descriptions that belong to it.
		write( dir, "bank", "Food\nSAFEWAY\n\nCar\nSHELL\nBP\n" );
		// Rows that match no category are printed first, then each category's total.
		assertEquals( "CINEMA x\n\nFood\n$-12.5\n\nCar\n$-30.0\n\n", run( dir, "cota.util.Citibank", "parse" ));
	}

	@Test
	public void programmingPrintsDirectAssignmentsOfRetainedProperties() throws Throwable
	{
		File dir = tmp.getRoot();
		write( dir, "View.h", "@interface View : UIView\n@property (nonatomic, retain) UILabel *label;\n@property (nonatomic) int count;\n@end\n" );
		write( dir, "View.m", "- (void)setup {\n\tlabel = [[UILabel alloc] init];\n\tself.label = nil;\n\tcount = 3;\n}\n" );
		// Only the retained property assigned without "self." is reported; the setter call and the
		// plain int are not.
		assertEquals( "\nView.h\n#######\tlabel = [[UILabel alloc] init];\n", run( dir, "cota.util.Programming" ));
	}

	@Test
	public void progressBarDrawsNumDotsForUnevenTotal()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures System.out; the old stream is restored even if a tick fails.
		System.setOut( new PrintStream( buf, true ));
		try
		{
			TextProgressBar bar = new TextProgressBar( "copy", 11, 4 );
			for( int i = 0; i < 11; ++i )
				bar.tick();
		}
		finally
		{
			System.setOut( old );
		}
		// Eleven ticks with 4 give two rows of four dots, each indented five spaces.
		assertEquals( "     ....\n     ....\n", buf.toString() );
	}
}
