/*
 * Reads a garbage collection log, joins each record that starts with a timestamp with the
 * continuation lines after it, and parses each joined record with a regular expression into a
 * GcData entry. The entries are kept in _gcStatMap under a running count, then walked in that
 * order to build tab-separated text. The before and after memory rows are handed to FilePlotData
 * and drawn as an XY line chart saved as a JPEG. The constructor runs the whole process at once
 * and prints any exception instead of throwing it.
 */
package org.velronix.processors;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velronix.util.FilePlotData;
import org.velronix.util.PlotGraphs;
import org.velronix.util.StringParseUtility;

/**
 * This class parses the garbage collection logs and plots the results in a file named gclog.jpg
 */
public class GcLogProcessor
{
	/**
	 * A line that starts with digits, a dot and digits begins a new record; any other line is
	 * treated as a continuation of the current one.
	 */
	private static String beginPattern = "^(\\d+)\\.(\\d+).*";
    private static Pattern bPattern = Pattern.compile(beginPattern);
    /**
     * Groups: 1 time since start, 2 collection kind before the nested timestamp, 3 heap before, 4
     * unit of that value, 5 heap after, 6 total heap, 7 pause in seconds. For example, "12.5: [GC
     * 12.5: [DefNew: 9K->1K(20K), 0.001 secs] 8192K->1024K(65536K), 0.0123 secs]" gives 12.5, GC,
     * 8192, K, 1024, 65536 and 0.0123.
     */
    private static String groupPattern = "^(\\d+\\.\\d+): \\[(.*) \\d+\\.\\d+:.*\\] (\\d+)([KM])->(\\d+)[KM]\\((\\d+)[KM]\\).*\\b(\\d+\\.\\d+) secs\\]";
    private static Pattern gPattern = Pattern.compile(groupPattern);
    private static final int PARTIAL_GC = 1;
    private static final int FULL_GC = 2;
    
    
	/**
	 * The keys are counts from 1 in parse order, and the map is rebuilt as a TreeMap before it is
	 * read so that iteration follows that order.
	 */
	private Map _gcStatMap = new HashMap();   // Holds the parsed data about the time and memory usage along with the type of gc involved
	private FilePlotData _fullFpd = null;     // Used for storing the FULL gc type values
	private FilePlotData _partFpd = null;     // Used for storing the PARTIAL gc type values
	private FilePlotData _fpd = null;		  // Used for storing both the FULL and PARTIAL gc type values

	public GcLogProcessor(String gcFile)
	{
		try
		{
			process(gcFile);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void process(String fileName) throws Exception
	{
		BufferedReader br = new BufferedReader(new FileReader(new File(StringParseUtility.getFullPathToFile(fileName))));
        String line = null;
        String tmpStr = null;
        int cnt = 0;
        while((line = br.readLine()) != null)
        {
            Matcher matcher = bPattern.matcher(line);
            if(matcher.matches())
            {
                // A record is parsed only when the next timestamped line arrives, because until
                // then more continuation lines may still be appended to it.
                if(tmpStr != null) // This is second line encountered, parse the first line and re-init tmpStr
                {
                    Matcher gmatcher = gPattern.matcher(tmpStr);
                    if(gmatcher.matches())
                    {
                        cnt++;
                        double timesincestart = Double.parseDouble(gmatcher.group(1).trim());
                        String gcinfo = gmatcher.group(2).trim();
                        long memfrm = Long.parseLong(gmatcher.group(3).trim());
                        String unit = gmatcher.group(4).trim();
                        long memto = Long.parseLong(gmatcher.group(5).trim());
                        long memmax = Long.parseLong(gmatcher.group(6).trim());
                        // Seconds are converted to milliseconds, so 0.0123 becomes 12.3.
                        double timeinms = Double.parseDouble(gmatcher.group(7).trim()) * 1000;
                        GcData gcd = new GcData(getGcType(gcinfo), null, memfrm, memto, timeinms, memmax, unit, timesincestart);
                        _gcStatMap.put(new Integer(cnt),gcd);
                    }
                    else
                    {
                        // A record that does not fit groupPattern is printed to standard output
                        // and left out of the map.
                        System.out.println(tmpStr);
                    }
                }
                tmpStr = line;
            }
            else // Append this line as it could be a continuation of the message
            {
                tmpStr = tmpStr + " " + line;
            }
        }
        br.close();
        // The final record has no following timestamp line to trigger its parsing, so it is
        // handled here with the same steps as inside the loop; keep the two in step when changing
        // either.
        if(tmpStr != null) // This is the left over line, make use of it also
        {
            Matcher gmatcher = gPattern.matcher(tmpStr);
            if(gmatcher.matches())
            {
                cnt++;
                double timesincestart = Double.parseDouble(gmatcher.group(1).trim());
                String gcinfo = gmatcher.group(2).trim();
                long memfrm = Long.parseLong(gmatcher.group(3).trim());
                String unit = gmatcher.group(4).trim();
                long memto = Long.parseLong(gmatcher.group(5).trim());
                long memmax = Long.parseLong(gmatcher.group(6).trim());
                double timeinms = Double.parseDouble(gmatcher.group(7).trim()) * 1000;
                GcData gcd = new GcData(getGcType(gcinfo), null, memfrm, memto, timeinms, memmax, unit, timesincestart);
                _gcStatMap.put(new Integer(cnt),gcd);
            }
        }
        _gcStatMap = new TreeMap(_gcStatMap);
        Iterator itr = _gcStatMap.keySet().iterator();
        String fullStr = "";
        String partStr = "";
        String fpdStr = "";
        while(itr.hasNext())
        {
            GcData gd = (GcData)_gcStatMap.get(itr.next());
            // A record whose type is neither PARTIAL_GC nor FULL_GC (getGcType returned -1) stays
            // in the map but is added to no string.
            if(gd.gcType == PARTIAL_GC)
            {
            	partStr += gd.timeSinceStart +"\t"+ gd.memoryFrom +"\t"+ gd.memoryTo + "\t" + gd.maxMemory + "\t"+ gd.memoryRecovered +"\t"+ gd.gcTime+"\n";
            	// Each collection adds two rows at the same time, one with the memory before and
            	// one with the memory after, so the plot drops at every collection.
            	fpdStr += gd.timeSinceStart +"\t"+ gd.memoryFrom + "\t" + gd.maxMemory+"\n";
            	fpdStr += gd.timeSinceStart +"\t"+ gd.memoryTo + "\t" + gd.maxMemory+"\n";
            }
            else if(gd.gcType == FULL_GC)
            {
            	// Full collections go into partStr as well as fullStr, and use a tab followed by a
            	// space as the separator.
            	partStr += gd.timeSinceStart + "\t "+ gd.memoryFrom + "\t "+ gd.memoryTo + "\t " + gd.maxMemory + "\t "+ gd.memoryRecovered + "\t "+ gd.gcTime + "\n";
            	fullStr += gd.timeSinceStart + "\t "+ gd.memoryFrom + "\t "+ gd.memoryTo + "\t " + gd.maxMemory + "\t "+ gd.memoryRecovered + "\t "+ gd.gcTime + "\n";
            	fpdStr += gd.timeSinceStart +"\t"+ gd.memoryFrom + "\t" + gd.maxMemory+"\n";
            	fpdStr += gd.timeSinceStart +"\t"+ gd.memoryTo + "\t" + gd.maxMemory+"\n";
            }
        }
        System.out.println("partStr: "+partStr);
        System.out.println("fullStr: "+fullStr);
        System.out.println("fpdStr: "+fpdStr);
        _fpd = new FilePlotData(fpdStr,false);
        
        BufferedImage img = PlotGraphs.createXYLineImage(_fpd,1,new int[]{2,3},"chartTitle","xLabel","yLabel",new String[] { "seriesDescriptions"});
		// The output file is overwritten rather than appended to, because the append flag is
		// false.
		OutputStream ost = new BufferedOutputStream(new FileOutputStream(new File("/Users/someuser/gclog.jpg"), false));
		PlotGraphs.writeBufferedImageAsJPEG(ost, img);
		ost.close();
	}

	/**
	 * The match ignores case, so "Full GC" maps to FULL_GC and "gc" maps to PARTIAL_GC; any other
	 * text returns -1.
	 */
	private static int getGcType(String gcinfo)
	{
		int result = -1;
		if("FULL GC".equalsIgnoreCase(gcinfo))
		{
			result = FULL_GC;
		}
		else if("GC".equalsIgnoreCase(gcinfo))
		{
			result = PARTIAL_GC;
		}
		return result;
	}

	public static void main(String[] args)
	{
		new GcLogProcessor("/Users/someuser/gc.log");
	}
	
	/**
	 * Holds one parsed collection; the outer class reads its private fields directly, which Java
	 * allows for a nested class. Memory values are in the unit stored in measurementUnit, which is
	 * the unit of the first value only.
	 */
	public static class GcData
	{
		private long maxMemory = -1;
		private long memoryFrom = -1;
		private long memoryTo = -1;
		private long memoryRecovered = -1;
		private double gcTime = -1;
		private int gcType = -1;
		private String gcSubType = null;
		private String measurementUnit = null;
		private double timeSinceStart = -1.0;
		
		public GcData(int gctype,String gcsub, long memFrm, long memTo, double gctime,long maxMem,String measureUnit, double timesince)
		{
			gcType = gctype;
			memoryFrom = memFrm;
			memoryTo = memTo;
			gcTime = gctime;
			// Derived at construction, for example 8192 - 1024 = 7168 in the same unit.
			memoryRecovered = (memoryFrom - memoryTo);
			gcSubType = gcsub;
			maxMemory = maxMem;
			measurementUnit = measureUnit;
			timeSinceStart = timesince;
		}
	}
}
