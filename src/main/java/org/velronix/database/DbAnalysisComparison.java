/*
 * Compares two sets of database build data, each given as one file or one directory, and writes
 * the result to a single HTML file. The constructor resolves the output location from a resource
 * bundle and opens the writer. It then sorts file names into three groups: first-only, common and
 * second-only. It builds full paths for each group and reads a descriptor from each file. main
 * passes each path to DbAnalysisPart.compareBuilds in first-only, common, then second-only order,
 * between the HTML begin and end tags, then builds an index for the result file and closes the
 * writer through cleanUp.
 */
package org.velronix.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Writer;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

 /**
 * This class runs comparison on two versions of Database Build. It generates one file having comparison of both versions of build data.
 * <p>
 * This class takes following parameters: <br>
 * <ul>
 * <li>property file name</li>
 * <li>first version number for comparison</li>
 * <li>second version number for comparison</li>
 * <li>Backup Data for first version, which can be either a data file or data directory</li>
 * <li>Backup data for other version, which can be either a data file or data directory.</li>
 * <li>NOTE: Backup data files or directories should have same name for them to be comparable. Otherwise they won't be compared.
 * <li>NOTE: Both data should be either file name or directory name. It can't be file name for one and directory name for other.
 * </ul>
 */
 public class DbAnalysisComparison
  {
 /**
  * Starts as the first input path; in file mode the constructor replaces it with that file's
  * parent directory, so every later path is built from a directory.
  */
 private String _firstVersionDir = null;
 private String _secondVersionDir = null;
 /**
  * Opened once in the constructor and shared by every compareBuilds call in main; only cleanUp
  * closes it.
  */
 private Writer _resultWriter = null;
 private String _outputDir = null;
 private String _outputFileName = null;
  /**
   * Output directory joined to the file name; main passes it to the index step, and
   * printComparisonInfo prints it.
   */
  private String _fullResultFileName = null;
 /**
  * Bare entry names from the directory listing, or the single file's name in file mode.
  */
 private String[] _firstFileNames = null;
 private String[] _secondFileNames = null;
 /**
  * Full paths of entries found only in the first version; index i matches
  * _firstFileDescriptors[i].
  */
 private String[] _firstBuildFiles = null;
 private String[] _secondBuildFiles = null;
 /**
  * Parallel with _commonBuildFiles2: element i in both is the same entry name under each version's
  * directory.
  */
 private String[] _commonBuildFiles1 = null;
 private String[] _commonBuildFiles2 = null;
 private String[] _firstFileDescriptors = null;
 private String[] _secondFileDescriptors = null;
 private String[] _commonFileDescriptors = null;
 private ResourceBundle _resource = null;
 /**
  * Decided by the first input alone; the constructor then requires the second input to be of the
  * same kind.
  */
 private boolean _isFile = false;
 /**
  * The path exactly as passed in, kept only so printComparisonInfo can show it in file mode.
  */
 private String _firstFileName = null;
 private String _secondFileName = null;
 private String firstVer = null;
 private String secondVer = null;
 private List _firstOnlyList = null;
 private List _secondOnlyList = null;
 private List _commonList = null;
 /**
  * Used only for the default output file name; its pattern puts the timestamp's fields in order
  * from year down to second.
  */
 private SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMdd_HHmmss");
 /**
  * Set when the object is created, so the default name reflects construction time.
  */
 private Date date = new Date(System.currentTimeMillis());
  // Reads the action description from the first line starting with "#"
  private static String getFileDescriptor(String fileName) throws Exception {
    String result = null;
    File file = new File(fileName);
    try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
      String line = null;
      while ((line = bufferedReader.readLine()) != null) {
        // Only the first "#" line is examined; if it lacks "Action:", the loop still stops and
        // null is returned.
        if (line.startsWith("#")) {
          if (line.indexOf("Action:")!=-1) {
          	// For "# Action: Create tables" the result is " Create tables", keeping the space
          	// after the marker, since the substring starts 7 characters past it.
          	result=line.substring(line.indexOf("Action:")+7);
          }
          break;
        }
      }
    }
    return result;
  }
  private void cleanUp() {
    try {
      // Exceptions are printed rather than thrown so this can run in main's finally block.
      _resultWriter.close();
    } catch (Exception e) {
        e.printStackTrace();
   }
  }
  public DbAnalysisComparison(String propertyFileName,
                              String firstVersionNum,
                              String secondVersionNum,
                              String firstVersionFileOrDir,
                              String secondVersionFileOrDir) {
    // Any exception during setup (missing bundle, missing input, file paired with directory) is
    // printed and the JVM exits with status 0, so a constructed object has all its arrays filled.
    try {
      String tmpProp=null;
      // getBundle takes a base name, so "db.properties" becomes "db".
      if (propertyFileName.endsWith(".properties"))
          tmpProp=propertyFileName.substring(0, propertyFileName.lastIndexOf("."));
      else
          tmpProp=propertyFileName;
      _resource = ResourceBundle.getBundle(tmpProp);
      firstVer=firstVersionNum;
      secondVer=secondVersionNum;
      try {
        // A missing key makes getString throw, which switches to the default directory.
        _outputDir = _resource.getString("org.velronix.database.dbcompresultoutputdir");
      } catch (Exception e) {
        _outputDir=generateDefaultOutputDir();
        System.out.println("Couldn't find value for property org.velronix.database.dbcompresultoutputdir. Using default output directory as: "+_outputDir);
      }
      try {
          String resFilename=_resource.getString("org.velronix.database.dbcompresultfilename");
          // Only the last extension is dropped: "report.txt" with versions 1 and 2 becomes
          // "report_1vs2.html".
          if (resFilename.indexOf(".")!=-1) 
              _outputFileName=resFilename.substring(0,resFilename.lastIndexOf("."))+"_"+firstVersionNum+"vs"+secondVersionNum+".html";
          else
              _outputFileName=resFilename+"_"+firstVersionNum+"vs"+secondVersionNum+".html";
      } catch (Exception e) {
          _outputFileName = generateDefaultOutputFileName();
          System.out.println("Couldn't find value for property org.velronix.database.dbcompresultfilename. Using default output file name as: "+_outputFileName);
      }
      _fullResultFileName = _outputDir + File.separator + _outputFileName;
      // The output file is created before either input path is checked.
      File resultFile= DbAnalysisPart.createFile(_outputDir, _outputFileName);
      _resultWriter = DbAnalysisPart.getWriterToFile(resultFile);
      _firstVersionDir = firstVersionFileOrDir;
      _secondVersionDir = secondVersionFileOrDir;
      _firstOnlyList = new ArrayList();
      _secondOnlyList = new ArrayList();
      _commonList = new ArrayList();
       List firstList = new ArrayList();
       List secondList = new ArrayList();
      File nameFile = new File(_firstVersionDir);
      if (!nameFile.exists()) {
        System.out.println("File or Directory  " + _firstVersionDir +
                           " does not exist");
        throw new Exception("File or Directory " +
                            _firstVersionDir + " does not exist");
      }
      if (nameFile.isDirectory() == false) {
        _isFile = true;
      }
      File secondNameFile = new File(_secondVersionDir);
      if (!secondNameFile.exists()) {
        System.out.println("File or Directory " + _secondVersionDir +
                           " does not exist");
        throw new Exception("File or Directory " +
                            _secondVersionDir + " does not exist");
      }
      if (_isFile) {
        if (secondNameFile.isDirectory()) {
          throw new Exception("One of the backup data information "+_firstVersionDir+", "+_secondVersionDir+ 
          										" is a file and another is directory. Can't compare file with directory or vice versa. Both of them need to be either files or directories");
        }
      } else {
        if (!secondNameFile.isDirectory()) {
          throw new Exception("One of the backup data information "+_firstVersionDir+", "+_secondVersionDir+ 
          										" is a file and another is directory. Can't compare file with directory or vice versa. Both of them need to be either files or directories");
        }
      }
      if (!_isFile) {
        // list() returns bare names, not paths, which is why full paths are built further down.
        _firstFileNames = nameFile.list();
      } else {
        _firstFileNames = new String[1];
        _firstFileNames[0] = nameFile.getName();
      }
      for (int i=0; i < _firstFileNames.length; i++) {
      firstList.add(_firstFileNames[i]);
      }
      if (!_isFile) {
      _secondFileNames = secondNameFile.list();
      } else {
      _secondFileNames = new String[1];
      _secondFileNames[0] = secondNameFile.getName();
      }
      for (int i=0; i < _secondFileNames.length; i++) {
      secondList.add(_secondFileNames[i]);
      }
      if (_isFile) {
        _firstFileName = _firstVersionDir;
        // Switching to parent directories lets the path building below use directory plus name in
        // both modes; the original paths stay in _firstFileName and _secondFileName.
        _firstVersionDir = nameFile.getAbsoluteFile().getParent();
        _secondFileName = _secondVersionDir;
        _secondVersionDir = secondNameFile.getAbsoluteFile().getParent();
      }
      // Example: first {a, b}, second {b, c} gives first-only a, common b, second-only c. In file
      // mode, two files with different names give one first-only and one second-only entry and
      // nothing common.
      Iterator firstItr=firstList.iterator();
      while(firstItr.hasNext()) {
        String tmpFile=(String)firstItr.next();
        if (secondList.contains(tmpFile))
          _commonList.add(tmpFile);
        else
          _firstOnlyList.add(tmpFile);
      }
      Iterator secondItr=secondList.iterator();
      while(secondItr.hasNext()) {
        String tmpFile=(String)secondItr.next();
        if (!firstList.contains(tmpFile))
          _secondOnlyList.add(tmpFile);
      }
      _firstBuildFiles = new String[_firstOnlyList.size()];
      _secondBuildFiles = new String[_secondOnlyList.size()];
      _commonBuildFiles1= new String[_commonList.size()];
      _commonBuildFiles2= new String[_commonList.size()];
      // The iterator advances in step with the index because the array was sized from the same
      // list.
      Iterator itr1=_firstOnlyList.iterator();
      for (int i = 0; i < _firstBuildFiles.length; i++) {
        _firstBuildFiles[i] = _firstVersionDir + File.separator + (String)itr1.next();
      }
      Iterator itr2=_secondOnlyList.iterator();
      for (int i = 0; i < _secondBuildFiles.length; i++) {
        _secondBuildFiles[i] = _secondVersionDir + File.separator + (String)itr2.next();
      }
      Iterator itr3=_commonList.iterator();
      for (int i = 0; i < _commonBuildFiles1.length; i++) {
        String tmpNm=(String)itr3.next();
        _commonBuildFiles1[i] = _firstVersionDir + File.separator + tmpNm;
        _commonBuildFiles2[i] = _secondVersionDir + File.separator + tmpNm;
      }
      _firstFileDescriptors = new String[_firstBuildFiles.length];
      _secondFileDescriptors = new String[_secondBuildFiles.length];
      _commonFileDescriptors = new String[_commonBuildFiles1.length];
      // An unreadable file gets a numbered placeholder instead; the third first-only file becomes
      // "Action First Only 3", and the loop continues with the next file.
      for (int i = 0; i < _firstFileDescriptors.length; i++) {
        try {
          _firstFileDescriptors[i] =
              getFileDescriptor(_firstBuildFiles[i]);
        } catch (Exception e) {
          e.printStackTrace();
          _firstFileDescriptors[i] =
              "Action First Only " + (i + 1);
        }
      }
      for (int i = 0; i < _secondFileDescriptors.length; i++) {
        try {
          _secondFileDescriptors[i] =
              getFileDescriptor(_secondBuildFiles[i]);
        } catch (Exception e) {
          e.printStackTrace();
          // This placeholder has no space before its number, so the second entry becomes "Action
          // Second Only2".
          _secondFileDescriptors[i] =
              "Action Second Only" + (i + 1);
        }
      }
      for (int i = 0; i < _commonFileDescriptors.length; i++) {
        try {
          // The descriptor for a common entry is read from the first version's copy only.
          _commonFileDescriptors[i] =
              getFileDescriptor(_commonBuildFiles1[i]);
        } catch (Exception e) {
          e.printStackTrace();
          _commonFileDescriptors[i] =
              "Action Common " + (i + 1);
        }
      }
    } catch (Exception e) {
        e.printStackTrace();
        System.exit(0);
    }
  }
  public static void main (String[]args) {
    String propFileName=null;
    String firstVersion=null;
    String secondVersion=null;
    String firstVerDataDir=null;
    String secondVerDataDir=null;
    // Exactly five arguments are accepted; any other count prints usage and exits with status 0.
    if (args.length < 5){
      System.out.println("Improper Usage.");
      System.out.println("Usage: java org.velronix.database.DbAnalysisComparison <PropertyFileName> <FirstVersion> <SecondVersion> <FirstVersionDataDir> <SecondVersionDataDir>");
      System.exit(0);
    } else if ((args.length> 5)) {
      System.out.println("Too many arguments provided.");
      System.out.println("Usage: java org.velronix.database.DbAnalysisComparison <PropertyFileName> <FirstVersion> <SecondVersion> <FirstVersionDataDir> <SecondVersionDataDir>");
      System.exit(0);
    } 
    else {
      propFileName=args[0];
      firstVersion=args[1];
      secondVersion=args[2];
      firstVerDataDir=args[3];
      secondVerDataDir=args[4];
    }
    DbAnalysisComparison dbanalysiscomparison =
        new DbAnalysisComparison(propFileName, firstVersion, secondVersion, firstVerDataDir, secondVerDataDir);
    try{
	// Printed before the comparison starts and again after it finishes.
	dbanalysiscomparison.printComparisonInfo();
	DbAnalysisPart.writeHtmlBeginTags(dbanalysiscomparison._resultWriter, true);
	for (int i = 0; i < dbanalysiscomparison._firstBuildFiles.length; i++){
	 // A null second path marks a build present only in the first version; the order of the three
	 // loops sets the order of sections in the HTML.
	 DbAnalysisPart.compareBuilds(dbanalysiscomparison._firstBuildFiles[i], null, dbanalysiscomparison._firstFileDescriptors[i], dbanalysiscomparison._resultWriter, dbanalysiscomparison.firstVer, dbanalysiscomparison.secondVer);
	}
	for (int i = 0; i < dbanalysiscomparison._commonBuildFiles1.length; i++){
	 // Both paths are given, so compareBuilds sees the same entry from each version.
	 DbAnalysisPart.compareBuilds(dbanalysiscomparison._commonBuildFiles1[i], dbanalysiscomparison._commonBuildFiles2[i], dbanalysiscomparison._commonFileDescriptors[i], dbanalysiscomparison._resultWriter, dbanalysiscomparison.firstVer, dbanalysiscomparison.secondVer);
	}
	for (int i = 0; i < dbanalysiscomparison._secondBuildFiles.length; i++){
	 // A null first path marks a build present only in the second version.
	 DbAnalysisPart.compareBuilds(null, dbanalysiscomparison._secondBuildFiles[i], dbanalysiscomparison._secondFileDescriptors[i],dbanalysiscomparison._resultWriter, dbanalysiscomparison.firstVer, dbanalysiscomparison.secondVer);
	}
	DbAnalysisPart.writeHtmlEndTags(dbanalysiscomparison._resultWriter);
	// Receives the file name, not the writer, after the end tags have been written.
	DbAnalysisPart.createIndexToComparisonResultFile(dbanalysiscomparison._fullResultFileName);
	System.out.println("\n\nFinished comparison.");
	dbanalysiscomparison.printComparisonInfo();
    }catch(Exception e) {
        e.printStackTrace();
        // The return still runs the finally block, so the writer is closed on failure too.
        return;
    }finally{
    	dbanalysiscomparison.cleanUp();
    }
  }
  public void printComparisonInfo() {
    System.out.println("\n\n*****************************************************************");
    System.out.println("** Result Html File Name is: "+_fullResultFileName);
    System.out.println("** First Version for comparison is: "+firstVer);
    System.out.println("** Second Version for comparison is: "+secondVer);
    // In file mode the directory fields already hold parent directories, so the original file
    // paths are printed instead.
    if (_isFile) {
        System.out.println("** Comparison data type: File");
        System.out.println("** First Version data file is: "+_firstFileName);
        System.out.println("** Second Version data file is: "+_secondFileName);
    } else {
        System.out.println("** Comparison data type: Directory");
        System.out.println("** First Version data directory is: "+_firstVersionDir);
        System.out.println("** Second Version data directory is: "+_secondVersionDir);
    }
    System.out.println("*****************************************************************\n\n");
  }
  private String generateDefaultOutputFileName() {
    // With versions "1.0" and "2.0" this yields "dbcomparison_1.0vsv2.0" only if the arguments say
    // so; generally it is "dbcomparison_" + firstVer + "vs" + secondVer + "_" + timestamp +
    // ".html". It depends on firstVer and secondVer, which the constructor sets before this
    // fallback can run.
    return "dbcomparison_"+firstVer+"vs"+secondVer+"_"+simpleDateFormat.format(date)+".html";
  }
  private String generateDefaultOutputDir() {
      // Resolved against the process's working directory at the time of the call.
      return (new File("dbcomparison_htmlresult")).getAbsolutePath();
  }
 }
