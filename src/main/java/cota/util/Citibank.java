/*
 * Two console tools for tallying amounts, chosen by the first program argument. parse reads
 * keyword groups from the file "bank", where each group is a heading line followed by keyword
 * lines and ends at a blank line. It then adds each CSV row's amount to every group whose keyword
 * occurs in that row's description, prints descriptions that match nothing, and finally prints
 * each nonzero group total. visa turns lines containing a slash into CSV rows with negated
 * amounts.
 */
package cota.util;

import cota.io.InStream;

import java.io.FileInputStream;

public class Citibank
{
	public static void parse()
	{
		try
		{
			InStream in = new InStream( new FileInputStream( "bank" ));
			Queue lines = in.readLines();
			
			// count starts at -1 so the first heading gets group 0; e.g. the lines Food, rice,
			// blank, Gas, fuel give types [Food, Gas] and keywords (rice,0), (fuel,1). At most 30
			// groups fit in amounts.
			int count = -1;
			boolean isNew = true;
			double[] amounts = new double[ 30 ];
			Queue types = new Queue();
			Queue q = new Queue();
			int i;
			String line;

			for( i = 0; i < lines.size(); ++i )
			{
				line = (String)lines.elementAt( i );
				if( isNew )
				{
					types.addObject( line );
					isNew = false;
					++count;
				}
				else
				{
					if( line.length() > 0 )
					{
						q.addObject( new PairSI( line, count ));
					}
				}
				
				if( line.length() == 0 )
					isNew = true;
			}

			if( true )
			{
				InStream csv = new InStream( new FileInputStream( "citibank.csv" ));
				lines = csv.readLines();

				for( i = 0; i < lines.size(); ++i )
				{
					line = (String)lines.elementAt( i );
					Queue parts = StringUtils.split( line, ',' );
					
					// The amount is the fourth field from the end with its first and last
					// characters stripped, so "12.50" becomes 12.50; a value Double cannot parse
					// ends the whole run through the outer catch.
					String amount = (String)parts.elementAt( parts.size() - 4 );
					amount = amount.substring( 1, amount.length() );
					amount = amount.substring( 0, amount.length()-1 );
					
					String w = (String)parts.elementAt( parts.size() - 6 );
					w += " " + parts.elementAt( parts.size() - 5 );

					boolean found = false;
					for( int k = 0; k < q.size(); ++k )
					{
						PairSI p = (PairSI)q.elementAt( k );
						String kw = p.x;
						
						if( w.indexOf( kw ) != -1 )
						{
							found = true;
							amounts[ p.y ] += Double.valueOf( amount ).doubleValue();
						}
					}
					
					if( found == false )
						System.out.println( w );
				}

				System.out.println( "" );
				for( i = 0; i < 30; ++i )
				{
					if( amounts[i] != 0 )
					{
						System.out.println( types.elementAt( i ));
						System.out.println( "$" + amounts[i] );
						System.out.println( "" );
					}
				}
			}
		}
		catch( Throwable e )
		{
			Util.printX( e );
		}
	}
	
	public static void visa()
	{
		try
		{
			InStream in = new InStream( "visa.txt" );
			Queue lines = in.readLines();
			String line;
			for( int i = 0; i < lines.size(); ++i )
			{
				line = (String)lines.elementAt( i );
				if( line.indexOf( "/" ) != -1 )
				{
					line = line.substring( 12, line.length() );
					int index = StringUtils.findWithoutCaseBackwards( line, " ", line.length() - 1 );
					String name = line.substring( 0, index );
					String amount = line.substring( index + 1, line.length() );
					if( amount.indexOf( "-" ) == -1 && amount.indexOf( "." ) != -1 )
					{
						System.out.println( "cleared,00-00-0000,x," + name + ",x,\"-" + amount + "\",x,x,x" );
					}
				}
			}
		}
		catch( Throwable theX )
		{
			Util.printX( theX );
		}
	}
	
	public static void main( String[] args )
	{
		if( args[0].equals( "parse" ))
			Citibank.parse();

		if( args[0].equals( "visa" ))
			Citibank.visa();
	}
	
}
