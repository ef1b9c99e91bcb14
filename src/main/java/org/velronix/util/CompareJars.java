/*
 * Scans the .jar and .zip files in one directory and records every .class entry of each archive.
 * It then writes a timestamped HTML report with three kinds of section: class names found in more
 * than one archive, the subset of those whose entry sizes differ, and each archive's own class
 * list. main checks the argument and the constructor checks the directory. compare() then resets
 * all maps, fills them by calling processFile once per archive, and renders the tables through
 * createHtmlTable. Once the report is closed, createIndexToResultFile reads it back and rewrites
 * it with an index of anchor links placed after the page caption.
 */
package org.velronix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.Writer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.velronix.database.DbAnalysisPart;

/**
 * Keeps one run's results in instance fields, and compare() resets them at its start, so each call
 * on an instance produces a separate report file.
 */
public class CompareJars
{
    /**
     * Archives picked from the directory in listing order; they are copied into _actualJarFiles,
     * whose index i pairs with _classList[i] and with processFile's num argument.
     */
    private List _jarList = null;
    private File _actualJarFiles[] = null;
    /**
     * Maps an entry name to the comma-joined names of the archives that hold it, in the order they
     * were seen, e.g. "x.jar, y.jar" for a class found in x.jar and then y.jar.
     */
    private Map _commonMap = null;
    /**
     * Holds only names seen at least twice, with the same joined value as _commonMap.
     */
    private Map _duplicateMap = null;
    /**
     * Filled for every class, duplicate or not; each archive name is followed by the entry size
     * wrapped in red font markup, so the text can go straight into a table cell.
     */
    private Map _duplicateWithSizeMap = null;
    /**
     * Size text taken from the first archive where a name appeared; each later sighting is
     * compared against this value only.
     */
    private Map _sizeMap = null;
    private List _classList[] = null;
    /**
     * Names whose size in a later archive differed from the first-seen size; compare() reads only
     * the keys.
     */
    private Map _differentMap = null;
    /**
     * Gives a stamp of digits and one underscore for the report file name; htmlDateFormat gives
     * the readable stamp used in the title and caption.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private SimpleDateFormat htmlDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
    private String _jarDir = null;

    /**
     * Stores the path and fails at once if it is missing or is a plain file; the directory's
     * contents are not read here.
     */
    public CompareJars(String jarDir) throws Exception
    {
        _jarDir = jarDir;
        // The catch only prints the stack trace and rethrows the same exception, so a caller such
        // as main prints it a second time.
        try
        {
            File dirFile = new File(_jarDir);
            if (!dirFile.exists())
            {
                System.out.println("Directory " + _jarDir + " does not exists");
                throw new Exception("Directory " + _jarDir + " does not exists");
            }
            if (!dirFile.isDirectory())
            {
                System.out.println(_jarDir + " is a file and not a directory");
                throw new Exception(_jarDir + " is a file and not a directory");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }        
    }

    /**
     * Reads the archive as a stream, entry by entry, and merges every .class entry into the shared
     * maps; num selects the per-archive list in _classList.
     */
    private void processFile(File file, int num) throws Exception
    {
        String jarFileName = file.getName();
        JarInputStream ji = new JarInputStream(new FileInputStream(file));
        JarEntry je = null;
        while ((je = ji.getNextJarEntry()) != null)
        {
            String className = je.getName();
            // Closing the entry first reads through its data, so a size stored after the data can
            // be filled in before getSize is called; an unknown size still comes back as -1, and
            // that text is compared like any other.
            ji.closeEntry();
            String classSize = ""+je.getSize();
            // Directory entries, the manifest and resources are skipped; the suffix check is
            // case-sensitive.
            if( !className.endsWith(".class") )
            {
                continue;
            }
            // If one archive holds the same name twice, the second occurrence takes the else
            // branch, and that archive's name appears twice in the joined value.
            _classList[num].add(className);
            // First sighting of a name: its archive and size become the reference values for all
            // later archives.
            if( !_commonMap.containsKey(className) )
            {
                _commonMap.put(className, jarFileName);
                _sizeMap.put(className, classSize);
                String tmpVal = jarFileName + " : " + "<font color=\"red\">"+classSize+"</font>";
                _duplicateWithSizeMap.put(className, tmpVal);
            }
            else
            {
                String tmpCname = (String)_commonMap.get(className);
                tmpCname = tmpCname + ", " + jarFileName;
                _commonMap.put(className, tmpCname);
                _duplicateMap.put(className, tmpCname);
                String foundSize = (String)_sizeMap.get(className);
                String tmpVal = (String)_duplicateWithSizeMap.get(className);
                tmpVal = tmpVal + ", " + jarFileName + " : " + "<font color=\"red\">"+classSize+"</font>";
                _duplicateWithSizeMap.put(className, tmpVal);
                // Sizes are compared as text. Example: sizes 1200, 1200 and 1350 in three archives
                // mark only the third, which stores "1350".
                if( !foundSize.equalsIgnoreCase(classSize) )
                {
                    _differentMap.put(className, classSize);
                }
            }
        }
        ji.close();
    }

    /**
     * Order matters: reset state, open the report and write the header, process every archive,
     * write the different, common and per-archive sections, close the writer, and only then build
     * the index, which rereads the closed file from disk.
     */
    public void compare() throws Exception
    {
        File dirFile = new File(_jarDir);
        // listFiles gives no ordering guarantee, so which archive counts as first for a class, and
        // therefore its reference size, depends on the order the file system returns.
        File[] files = dirFile.listFiles();
        _jarList = new ArrayList();
        for (int i=0; i<files.length; i++)
        {
            String fname = files[i].getName();
            if( fname.endsWith(".jar") || fname.endsWith(".zip") )
            {
                _jarList.add(files[i]);
            }
        }
        _actualJarFiles = null;
        // Array copy of the list, so archives can be addressed by index alongside _classList.
        _actualJarFiles = new File[_jarList.size()];
        int cnt = 0;
        Iterator listItr = _jarList.iterator();
        while( listItr.hasNext() )
        {
            _actualJarFiles[cnt] = (File)listItr.next();
            cnt++;
        }
        _classList = null;
        _classList = new List[_actualJarFiles.length];
        for (int i=0; i<_classList.length; i++)
        {
            _classList[i] = new ArrayList();
        }
        // Fresh maps on every call, so a second compare() on the same instance does not inherit
        // classes from an earlier run.
        _commonMap = new HashMap();
        _duplicateMap = new HashMap();
        _duplicateWithSizeMap = new HashMap();
        _sizeMap = new HashMap();
        _classList = new List[_actualJarFiles.length];
        for (int i=0; i<_classList.length; i++)
        {
            _classList[i] = new ArrayList();
        }
        _differentMap = new HashMap();
        // One timestamp serves both the file name and the report title, so the two always match.
        Date date = new Date(System.currentTimeMillis());
        String resultDir = generateDefaultOutputDir();
        String resultFile = generateDefaultOutputFileName(simpleDateFormat.format(date));
        String fullFileName = resultDir + File.separator + resultFile;
        // The report goes into jarcomp_htmlresult, resolved against the process's working
        // directory.
        File tmpFile = DbAnalysisPart.createFile(resultDir, resultFile);
        Writer writer = DbAnalysisPart.getWriterToFile(tmpFile);
        // The header is written before any archive is read; if an archive fails to open or parse,
        // the exception leaves compare() and no later section or index is written.
        writeHtmlBeginTags(writer, htmlDateFormat.format(date));
        for (int i=0; i<_actualJarFiles.length; i++)
        {
            processFile(_actualJarFiles[i], i);
        }
        // HashMap iteration order is unspecified, so serial numbers follow hash order, not
        // class-name order.
        Iterator itr = _differentMap.keySet().iterator();
        List cols = new ArrayList();
        int diffIndex = 1;
        while( itr.hasNext() )
        {
            String key = (String)itr.next();
            // The cell shows every archive with its size, e.g. x.jar : 1200, y.jar : 1350, each
            // size in red markup.
            String value = (String)_duplicateWithSizeMap.get(key);
            cols.add(new String[]{diffIndex+"", key, value});
            diffIndex++;
            // The console copy strips the font tags so the line reads as plain text.
            String tmp = value.replaceAll("<font color=\"red\">", "");
            tmp = tmp.replaceAll("</font>", "");
            System.out.println("Different Duplicate class: " + key + " = " + tmp);
        }
        System.out.println("Writing Results To File: " + fullFileName);
        String sectionName = " different common classes";
        // With spaces removed and lower-cased, the anchor is "differentcommonclasses", the same
        // string createIndexToResultFile builds for its link; the leading space in sectionName
        // disappears here.
        writer.write("\n <H4> <a name=\"" + sectionName.replaceAll(" ", "").toLowerCase() + "\"> " +
                     "DIFFERENT COMMON CLASSES FOUND IN JAR FILES: <font color=\"blue\">" + 
                     "" + "</font> </a> </H4> \n ");
        // The table name becomes "differentcommonclasses1", used both as the element id and as the
        // identifier passed to sortTable.
        writer.write( createHtmlTable(new String[]
                                      {
                                          "SL. NO.", "CLASS NAME", "JAR FILES"
                                      }, cols, sectionName.replaceAll(" ", "").toLowerCase() + "1", 3, true));
        writer.write("<br> \n <br>\n  <hr> \n <br> \n");
        writer.flush();
        writer.flush();


        // Lists every name seen in two or more archives, including those with differing sizes, but
        // without sizes.
        Iterator commonItr = _duplicateMap.keySet().iterator();
        List commonCols = new ArrayList();
        int commonIndex = 1;
        while( commonItr.hasNext() )
        {
            String key = (String)commonItr.next();
            String value = (String)_duplicateMap.get(key);
            commonCols.add(new String[]{commonIndex+"", key, value});
            commonIndex++;
        }
        // Gives the anchor "commonclasses" and the table name "commonclasses1".
        sectionName = "common classes";
        writer.write("\n <H4> <a name=\"" + sectionName.replaceAll(" ", "").toLowerCase() + "\"> " +
                     "COMMON CLASSES FOUND IN JAR FILES: <font color=\"blue\">" + 
                     "" + "</font> </a> </H4> \n ");
        writer.write( createHtmlTable(new String[]
                                      {
                                          "SL. NO.", "CLASS NAME", "JAR FILES"
                                      }, commonCols, sectionName.replaceAll(" ", "").toLowerCase() + "1", 3, true));
        writer.write("<br> \n <br>\n  <hr> \n <br> \n");
        writer.flush();
        writer.flush();

        // One section per archive, in the same index order that processFile used to fill
        // _classList.
        for (int i=0; i<_classList.length; i++)
        {
            // The heading text "CLASS FILES FOUND IN JAR FILE: <font color="blue">" followed by
            // the name and "</font>" is the exact marker createIndexToResultFile searches for, so
            // changing it changes what the index finds.
            String actionDescription = _actualJarFiles[i].getName();
            List columnVals = new ArrayList();
            Iterator classItr = _classList[i].iterator();
            while( classItr.hasNext() )
            {
                String[] tmp = new String[]{(String)classItr.next()};
                columnVals.add(tmp);
            }
            // Drops the four-character suffix. Example: "My Lib.jar" gives the table name
            // "mylib1", while the heading anchor keeps the suffix as "mylib.jar".
            String tmpName = actionDescription.substring(0, actionDescription.length()-4);
            writer.write("\n <H4> <a name=\"" + actionDescription.replaceAll(" ", "").toLowerCase() + "\"> " +
                         "CLASS FILES FOUND IN JAR FILE: <font color=\"blue\">" + 
                         actionDescription + "</font> </a> </H4> \n ");
            // Single-column tables get plain headings with no sort link.
            writer.write( createHtmlTable(new String[]
                                          {
                                              "CLASS NAME"
                                          }, columnVals, tmpName.replaceAll(" ", "").toLowerCase() + "1", 1, false));
            writer.write("<br> \n <br>\n  <hr> \n <br> \n");
            writer.flush();
        }
        // The writer must be closed before the index step, because that step reads the finished
        // file back from its path.
        writeHtmlEndTags(writer);
        writer.close();
        createIndexToResultFile(fullFileName);
        System.out.println("Done Writing Results To File: " + fullFileName);
    }

    /**
     * Relative name, so the absolute path depends on the working directory at run time.
     */
    private static String generateDefaultOutputDir()
    {
        return (new File("jarcomp_htmlresult").getAbsolutePath());
    }

    private static String generateDefaultOutputFileName(String dateStamp)
    {
        return ("jarcomparison_result_" + dateStamp + ".html");
    }
    
    /**
     * Writes the page head: CSS, title, sort script, page heading and caption. A null writer is
     * rejected before anything is written.
     */
    private static void writeHtmlBeginTags(Writer writer, String dateStamp) throws Exception
    {
        if( writer == null )
        {
            throw new Exception("Can not write with null file writer");
        }
        String beginHtmlTags = null;
        try
        {
          beginHtmlTags = "<html> \n <head> \n";
          beginHtmlTags = beginHtmlTags + "<style type=\"text/css\"> \n";
          beginHtmlTags = beginHtmlTags + "body {background-color:#FFFFCC;} \n";
          beginHtmlTags = beginHtmlTags + "H4{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n} \n";
          beginHtmlTags = beginHtmlTags + "H5{ \n text-align:left; \n font-variant:small-caps; \n font-weight:bold; \n color:#000066; \n} \n";
          beginHtmlTags = beginHtmlTags + "TABLE{ \n background-color:#E6E6FA; \n} \n";
          beginHtmlTags = beginHtmlTags + "TABLE.summary{ \n background-color:#CBCAB6; \n} \n";
          beginHtmlTags = beginHtmlTags + "h1 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#996633; \n " +
                                          "font-family:Verdana, Tahoma; \n font-size : 25px; \n font-weight:bold; \n text-align:center; \n } \n";
          beginHtmlTags = beginHtmlTags + "h2 { \n padding:10px 10px 0px 10px; \n margin:0px; \n color:#996633; \n " +
                                          "font-family:Verdana, Tahoma; \n font-size : 20px; \n font-weight:bold; \n text-align:center; \n } \n";
          beginHtmlTags = beginHtmlTags + "caption{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; \n color:#996633; " +
                                          " \n font-size:14px; \n} \n";
          beginHtmlTags = beginHtmlTags + "p{ \n text-align:center; \n font-style: oblique; \n font-weight:bold; \n" +
                                          "font-size : 20px; \n color:#990033; \n } \n";
          beginHtmlTags = beginHtmlTags + "p.caption{ \n text-align:center; \n font-variant:small-caps; \n font-weight:bold; " +
                                          "\n color:#000066; \n font-style:oblique; \n font-size:14px; \n} \n";
          beginHtmlTags = beginHtmlTags + "p.caption1{ \n text-align:center; \n font-variant:small-caps; " +
                                  "\n font-weight:bold; \n color:#000066; \n font-style:oblique; \n font-size:14px; \n} \n";
          beginHtmlTags = beginHtmlTags + "td." + "degrad" + " {background-color:red;} \n";
          beginHtmlTags = beginHtmlTags + "td." + "improve" + " {background-color:green;} \n";
          beginHtmlTags = beginHtmlTags + "td.caption{ \n text-align:center; \n font-variant:small-caps; " +
                                      "\n font-weight:bold; \n color:black; \n font-style:oblique; \n font-size:17px; \n} \n";
          beginHtmlTags = beginHtmlTags + "td.caption1{ \n text-align:center; \n font-variant:small-caps; " +
                                      "\n font-weight:bold; \n color:black; \n font-style:oblique; \n font-size:14px; \n} \n";
          beginHtmlTags = beginHtmlTags + "</style> \n";
          beginHtmlTags = beginHtmlTags + "<title>Jar File Comparison Results Run On "+ dateStamp+"</title>";
          // setDataType builds the sort key for a cell. Text that parses as a date becomes its
          // year, month, day, hour, minute and second joined by spaces; other numeric text is
          // parsed as a float; anything else is upper-cased.
          beginHtmlTags = beginHtmlTags + "<SCRIPT LANGUAGE=\"JavaScript\">\n"+
                      "function setDataType(cValue)\n"+
                       "{\n"+
                        "var isDate = new Date(cValue);\n"+
                        "if (isNaN(isDate))\n"+
                          "{\n"+
                            " if (isNaN(cValue))\n"+
                              " {\n"+
                                "cValue = cValue.toUpperCase();\n"+
                                "return cValue;\n"+
                              "}\n"+
                              "else\n"+
                          "{\n"+
                                  "return parseFloat(cValue);\n"+      
                          "}\n"+
                        "}\n"+
                        "else\n"+
                        "{\n"+
                          "var myDate = new String();\n"+          
                          "myDate = isDate.getFullYear() + \" \" ;\n"+         
                          "myDate = myDate + isDate.getMonth() + \" \";\n"+         
                          "myDate = myDate + isDate.getDate() + \" \";\n"+         
                          "myDate = myDate + isDate.getHours() + \" \";\n"+         
                          "myDate = myDate + isDate.getMinutes() + \" \";\n"+         
                          "myDate = myDate + isDate.getSeconds();\n"+        
                          "return myDate ;\n"+
                        "}\n"+      
                      "}\n";
          beginHtmlTags = beginHtmlTags + "function compareNumbers(a,b)\n"+
                      " {\n"+
                        "return a - b;" +
                        " \n}\n";
          // sortTable walks the cells of column col, stepping by the table's cols attribute, and
          // starts at col + cols to skip the heading row. It sorts numerically only if every cell
          // is numeric and maps each sorted value back to its original row. It then appends
          // reordered copies of the rows and deletes the originals.
          beginHtmlTags = beginHtmlTags + "function sortTable(col, tableToSort)\n" +
                        "{\n" +
                          "var iCurCell = col + tableToSort.cols;\n" +
                          "var totalRows = tableToSort.rows.length;\n"+
                          "var bSort = 0;\n"+
                          "var colArray = new Array();\n"+
                          "var oldIndex = new Array();\n"+
                          "var indexArray = new Array();\n"+
                          "var bArray = new Array();\n"+
                          "var newRow;\n"+
                          "var newCell;\n"+
                          "var i;\n"+
                          "var c;\n"+
                          "var j;\n"+
                       "var isNumber = 1;\n" +
                       "var tStyle;\n"+
                          "for (i=1; i < tableToSort.rows.length; i++)\n"+
                          "{\n"+
                   "tStyle = tableToSort.cells(iCurCell).innerText;\n" +
                       "colArray[i - 1] = setDataType(tStyle);\n" +
                       "if(isNaN(tStyle)){\n"+
                     "isNumber = 0;\n"+
                   "}\n"+
                        "iCurCell = iCurCell + tableToSort.cols;\n"+
                      "}\n"+
                          "for (i=0; i < colArray.length; i++)\n"+
                      "{\n"+
                        "bArray[i] = colArray[i];\n"+
                      "}\n"+
                 "if(isNumber == 0){\n"+
                   "colArray.sort();\n"+
                 "}\n"+
                  "else{\n"+
                    "colArray.sort(compareNumbers);\n"+
                 "}\n"+
                      "for (i=0; i < colArray.length; i++)\n"+
                      "{ \n"+
                        " indexArray[i] = (i+1);\n"+
                        " for(j=0; j < bArray.length; j++)\n" +
                        " { \n"+
                          "if (colArray[i] == bArray[j])\n"+
                          " {  \n"+
                            "  for (c=0; c<i; c++)\n"+
                                 " {\n" +
                                     " if ( oldIndex[c] == (j+1) )\n"+
                             "{\n"+
                                          " bSort = 1;\n"+
                                     " }\n"+
                                " }\n"+
                                   " if (bSort == 0)\n"+
                                   " {\n"+
                              "  oldIndex[i] = (j+1);\n"+
                       "}\n"+
                                 "  bSort = 0;\n"+
                             " }\n" +
                          " }\n" + 
                      " }\n"+
                          "for (i=0; i<oldIndex.length; i++)\n"+
                          "{\n"+
                           "newRow = tableToSort.insertRow();\n"+                       
                           " for (c=0; c<tableToSort.cols; c++)\n" + 
                           " {\n"+
                             " newCell = newRow.insertCell();\n" +
                             " newCell.innerHTML = "+
                             "tableToSort.rows(oldIndex[i]).cells(c).innerHTML;\n" +
                           " }\n" +
                         " }\n" +
                         "for (i=1; i<totalRows; i++)\n" +
                       " {\n" +
                             " tableToSort.moveRow((tableToSort.rows.length -1),1);\n" +
                      "}\n"+
               "for (i=1; i<totalRows; i++)\n" +
             " {\n" +
                       "  tableToSort.deleteRow();\n" +
                     " }\n" +
                   " }\n" +
                "</script>\n";
          beginHtmlTags = beginHtmlTags + " </head> <body> \n";
          beginHtmlTags = beginHtmlTags + "<H2> JAR FILES COMPARISON RESULT </H2> \n <br> \n";
          beginHtmlTags = beginHtmlTags + "<p class=\"caption1\"> (Comparison run on "+dateStamp+")</p> \n <hr> <br> \n";

         
          writer.write(beginHtmlTags);
          writer.flush();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Builds the heading row. When sort is set, each heading links to sortTable(i, tableName),
     * with tableName written as a bare identifier that must match the table's id. A null array
     * yields an empty row.
     */
    private static String createHtmlTableRowWithLink(String[] tableColumns, int numberOfColumnsInResult, String tableName, boolean sort)
    {
        String result = null;
        if (tableColumns != null)
        {
            result = "<tr> \n";
            if( sort )
            {
                // Reads exactly numberOfColumnsInResult entries, so the headings array must have
                // at least that many elements.
                for (int i=0; i<numberOfColumnsInResult; i++)
                {
                    result = result+ "<td> " +  "<a href=\"javascript:sortTable("+i+", " + tableName + ");\" >" + 
                                     "<b> <center> <font color=\"blue\">" + tableColumns[i] + "</font> </center> </b> </a> </td>" + "\n";
                }
            }
            else
            {
                for (int i=0; i<numberOfColumnsInResult; i++)
                {
                    result = result+ "<td> " +  "<b> <center> <font color=\"blue\">" + tableColumns[i] + 
                                     "</font> </center> </b> </td>" + "\n";
                }
            }
            result = result + "</tr> " + "\n";
        }
        else
        {
            result = "<tr> </tr>\n";
        }
        return result;
    }
    /**
     * Cell text is inserted as is, so markup in a value, such as the red size tags, renders in the
     * page.
     */
    private static String createHtmlTableRow(String[] tableColumns, int numberOfColumnsInResult)
    {
        String result = null;
        if (tableColumns != null)
        {
            result = "<tr> \n";
            for (int i=0; i<numberOfColumnsInResult; i++)
            {
                result = result+ "<td> " + tableColumns[i] +" </td>" + "\n";
            }
            result = result + "</tr> " + "\n";
        }
        else
        {
            result = "<tr> </tr>\n";
        }
        return result;
    }
    /**
     * An empty list yields a placeholder table with no id or headings. Otherwise, e.g. tableName
     * "commonclasses1" and 3 columns gives id=commonclasses1 cols=3, and the script reads that
     * cols attribute.
     */
    private static String createHtmlTable(String headings[], List columnVals, String tableName, int numberOfColumnsInResult, boolean sort)
    {
        String result = null;
        if (columnVals.size() == 0)
        {
            result = "<table border=\"1\" width=\"100%\"> \n <tr> \n <td> No class found </td> \n </tr> \n </table> \n";
            return (result);
        }
        result = "<table border=\"1\" width=\"100%\" name=\"" + tableName + "\"" + 
                 " id=" +tableName + " cols=" + numberOfColumnsInResult  +">" + " \n";
        result = result + createHtmlTableRowWithLink(headings, numberOfColumnsInResult, tableName, sort);
        Iterator itr = columnVals.iterator();
        while( itr.hasNext() )
        {
            // Each list element must be a String[] with at least numberOfColumnsInResult entries.
            String tmp[] = (String [])itr.next();
            result = result + createHtmlTableRow(tmp, numberOfColumnsInResult);
        }
        result = result + "</table>"+"\n";
        return (result);
    }

    /**
     * Closes the body and html elements. A null writer is rejected, as in the header method.
     */
    private static void writeHtmlEndTags(Writer writer) throws Exception
    {
        if( writer == null )
        {
            throw new Exception("Can not write with null file writer");
        }
        try
        {
          writer.write("</body> \n </html> \n");
          writer.flush();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    // Rewrites the result file with an index of sections inserted after the page header
    private static void createIndexToResultFile(String filePath) throws Exception
    {
        // The file is read back whole; the start and end markers match the per-archive headings
        // written by compare(), and the strings returned are used as archive names.
        String fileContent = StringParseUtility.readFileAsString(filePath);
        String[] actionNames = StringParseUtility.parseAllStrings(fileContent,
                "CLASS FILES FOUND IN JAR FILE: <font color=\"blue\">", "</font>");
        String result = "";
        // If no archive sections are found, for instance because the directory held no .jar or
        // .zip files, the file is left exactly as written, without an index.
        if( actionNames.length > 0 )
        {
            String addBoun = "<hr> <br>";
            // The first "<hr> <br>" is the one after the caption in the page header, since the
            // section separators space those tags differently, so the index goes right below the
            // caption.
            int addPos = fileContent.indexOf(addBoun) + addBoun.length();
            result = fileContent.substring(0, addPos) + "\n";
            
                result = result + "<center> <H4> DIFFERENT COMMON CLASSES FOUND</H4> </center> \n";
                result = result + "<ul> \n";
                // The link target uses the same space removal and lower-casing as the anchor in
                // compare(), giving "#differentcommonclasses".
                String tmpAction = "different common classes";
                result = result + "<li> <a href=\"#" + tmpAction.replaceAll(" ", "").toLowerCase() + "\">" +
                         "<H5> <font color=\"blue\">" + tmpAction + " </font> </H5> " +
                         " </a> </li> \n";
                result = result + "</ul> \n <br> \n";
            
                result = result + "<center> <H4> COMMON CLASSES FOUND</H4> </center> \n";
                result = result + "<ul> \n";
                tmpAction = "common classes";
                result = result + "<li> <a href=\"#" + tmpAction.replaceAll(" ", "").toLowerCase() + "\">" +
                         "<H5> <font color=\"blue\">" + tmpAction + " </font> </H5> " +
                         " </a> </li> \n";
                result = result + "</ul> \n <br> \n";
            
            
            result = result + "<center> <H4> LIST OF ALL THE JAR FILES ANALYZED</H4> </center> \n";
            result = result + "<ul> \n";
            for (int i=0; i<actionNames.length; i++)
            {
                String actionDescription = actionNames[i];
                // Archive names go through the same transformation as their heading anchors, e.g.
                // "My Lib.jar" links to "#mylib.jar".
                result = result + "<li> <a href=\"#" + actionDescription.replaceAll(" ", "").toLowerCase() + "\">" +
                         "<H5> <font color=\"blue\">" + actionDescription + " </font> </H5> " +
                         " </a> </li> \n";
            }
            result = result + "</ul> \n <hr> <br> \n";
            // The rest of the original content follows the index; the +1 skips the single space
            // that follows the marker in the header.
            result = result + fileContent.substring(addPos + 1);
            File newFile = new File(filePath);
            // Writes the rebuilt content over the same path.
            Writer tmp = DbAnalysisPart.getWriterToFile(newFile);
            tmp.write(result);
            tmp.flush();
            tmp.close();
        }
    }

    /**
     * Takes exactly one argument, the archive directory; any other count prints usage and exits
     * with status 0. Exceptions from construction or comparison are printed, not rethrown, so the
     * process still ends normally.
     */
    public static void main(String[] args)
    {
        String dir = null;
        if( args.length < 1 )
        {
            System.out.println("No jar directory specified.");
            System.out.println("Usage: java org.velronix.util.CompareJars <JarDirectory>");
            System.exit(0);
        }
        else if( args.length > 1 )
        {
            System.out.println("Too many arguments provided.");
            System.out.println("Usage: java org.velronix.util.CompareJars <JarDirectory>");
            System.exit(0);
        }
        else
        {
            dir = args[0];
        }
        CompareJars cj = null;
        try
        {
            cj = new CompareJars(dir);
            cj.compare();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
