package org.velronix.util;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Wraps an iText Document that is already open when the constructor returns. Content can be added
 * straight away, and the PDF file is only finished by closeDocument().
 */
public class PdfDoc {

	private Document _document;
	private PdfWriter _writer = null;

	public PdfDoc(String fileName) throws Exception {

		_document = new Document();
		File file = new File(fileName);

		// This stream is handed to the writer and is not kept here; closing the document is how
		// output ends.
		OutputStream oStream = new FileOutputStream(file);
		_writer = PdfWriter.getInstance(_document, oStream);

		// we add some meta information to the document
		_document.addCreationDate();
		// The two-phrase HeaderFooter numbers pages between the phrases, giving for example "Page
		// 3.".
		HeaderFooter footer = new HeaderFooter(new Phrase("Page ", FontFactory.getFont("Helvetica", 8, Font.ITALIC)),
				new Phrase("."));
		footer.setAlignment(Element.ALIGN_CENTER);
		footer.setBorder(Rectangle.NO_BORDER);

		_document.setFooter(footer);
		// The footer is set before open(), so the first page already carries it.
		_document.open();
	}

	/**
	 * Same setup as the file-name constructor, starting from a File.
	 */
	public PdfDoc(File outputFile) throws Exception {

		_document = new Document();
		OutputStream oStream = new FileOutputStream(outputFile);
		_writer = PdfWriter.getInstance(_document, oStream);

		// we add some meta information to the document
		_document.addCreationDate();
		HeaderFooter footer = new HeaderFooter(new Phrase("Page ", FontFactory.getFont("Helvetica", 8, Font.ITALIC)),
				new Phrase("."));
		footer.setAlignment(Element.ALIGN_CENTER);
		footer.setBorder(Rectangle.NO_BORDER);

		_document.setFooter(footer);
		_document.open();
	}

	/**
	 * This method sets the header of the document using the given font size.
	 * @param header
	 * @param fontSize
	 */
	public void setHeader(String header, int fontSize) {
		// false turns page numbering off for the header. A header set after the document is open
		// shows from the next page on.
		HeaderFooter hdr = new HeaderFooter(new Phrase(header, FontFactory.getFont("Helvetica", fontSize, Font.ITALIC)), false);
		_document.setHeader(hdr);
	}

	public void setHeader(String header) {
		setHeader(header, 8);
	}

	/**
	 * This method removes current header of the document.
	 */
	public void removeHeader() {
		_document.resetHeader();
	}

	/**
	 * This method removes current footer of the document.
	 */
	public void removeFooter() {
		_document.resetFooter();
	}

	/**
	 * This method adds a new page to the document being written.
	 * 
	 * @throws Exception
	 */
	public void addNewPage() throws Exception {
		_document.newPage();
	}

	/**
	 * This method adds a new line to the pdf document.
	 * 
	 * @throws Exception
	 */
	public void addNewLine() throws Exception {
		// A line break is added as a Phrase containing "\n"; there is no separate call for it.
		Phrase phrase = new Phrase("\n");
		_document.add(phrase);
	}

	/**
	 * This method adds the given number of new lines to the pdf document.
	 * 
	 * @throws Exception
	 */
	public void addMultipleNewLine(int number) throws Exception {
		for (int cnt = 0; cnt < number; cnt++) {
			addNewLine();
		}
	}

	/**
	 * This method returns the PDFDocument that is being used to generate the document.
	 * 
	 * @return
	 */
	public Document getPdfDocument() {
		return _document;
	}

	/**
	 * This method adds a single data element to the document.
	 * 
	 * @param element
	 * @throws Exception
	 */
	public void addSingleElement(Element element) throws Exception {
		_document.add(element);
	}

	/**
	 * This method adds multiple elements one after other and adds a page after each element is added.
	 * 
	 * @param elements
	 * @throws Exception
	 */
	public void addMutipleElementsWithPageBreak(Element[] elements) throws Exception {
		for (int i = 0; i < elements.length; i++) {
			_document.add(elements[i]);
			// A page break follows every element, the last one too.
			addNewPage();
		}
	}

	public void addMutipleElementsWithoutPageBreak(Element[] elements) throws Exception {
		for (int i = 0; i < elements.length; i++) {
			_document.add(elements[i]);
		}
	}

	public void addSingleElement(BufferedImage image) throws Exception {
		// The null colour argument asks iText for no transparency colour when the image is
		// converted.
		_document.add(Image.getInstance(image, null));

	}

	public void addMutipleElementsWithPageBreak(BufferedImage[] images) throws Exception {
		for (int i = 0; i < images.length; i++) {
			_document.add(Image.getInstance(images[i], null));
			addNewPage();
		}
	}

	public void addMutipleElementsWithoutPageBreak(BufferedImage[] images) throws Exception {
		for (int i = 0; i < images.length; i++) {
			_document.add(Image.getInstance(images[i], null));
		}
	}

	/**
	 * This method closes the document.
	 */
	public void closeDocument() {
		// Errors on close are printed and thrown on, so callers can tell a failed close from a
		// good one.
		try {
			_document.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
