/*
 * Scans the working directory for files ending in .h and collects names from each line that
 * contains both retain and @property. It then searches the matching .m file for lines that assign
 * to those names. Each header's name is printed, and each matching source line is printed with a
 * ####### prefix. Any error ends the scan and goes to Util.printX.
 */
package cota.util;

import cota.io.InStream;

import java.io.File;
import java.io.FileInputStream;

public class Programming
{
	public static void checkSourceFile(File f, Queue properties) throws Throwable
	{
		InStream in = new InStream(new FileInputStream(f));

		Queue lines = in.readLines();

		for(int i=0; i<lines.size(); i++)
		{
			String line0 = (String)lines.elementAt(i);

			String line = line0;

			for(int j=0; j<properties.size(); j++)
			{
				String p = (String)properties.elementAt(j);

				line = StringUtils.replace(line,"\t","");
				line = StringUtils.replace(line," ","");
				
				// With tabs and spaces removed, "title = nil;" becomes "title=nil;", which starts
				// with title and contains title=, so the original line is reported.
				if(line.startsWith(p) && line.indexOf(p + "=") != -1)
				{
					System.out.println("#######" + line0);
				}
			}
		}
	}

	public static Queue extractProperties(File f) throws Throwable
	{
		InStream in = new InStream(new FileInputStream(f));

		Queue lines = in.readLines();

		Queue q = new Queue();

		for(int i=0; i<lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);

			if(line.indexOf("retain") != -1 && line.indexOf("@property") != -1)
			{
				int index = line.indexOf("*");
				
				// This keeps the text after the first asterisk and drops the final character, so "
				// *title;" trims to "title". Without an asterisk, the cut starts at index 0.
				String property = line.substring(index + 1,line.length() - 1);
				
				while(property.startsWith(" "))
				{
					property = property.substring(1,property.length());
				}
				
				while(property.endsWith(" "))
				{
					property = property.substring(0,property.length() - 1);
				}
				
				q.addObject(property);
			}
		}

		return(q);
	}

	public static void main(String[] args)
	{
		try
		{
			File f = new File(".");

			String[] files = f.list();

			for(int i=0; i<files.length; i++)
			{
				String file = files[i];

				if(file.endsWith(".h"))
				{
					System.out.println("");
					System.out.println(file);

					Queue properties = extractProperties(new File(f,file));

					if(properties.size() > 0)
					{
						// Replaces the trailing h with m, so Foo.h pairs with Foo.m.
						String source = file.substring(0,file.length() - 1) + "m";

						checkSourceFile(new File(f,source),properties);
					}
				}
			}

		}
		catch(Throwable theX)
		{
			Util.printX(theX);
		}
	}
}
