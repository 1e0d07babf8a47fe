/*
 * Produces a fixed-width text report and returns it Base64-encoded in the request detail.
 * preReport calls ObtainCifinData for record groups 1, 2 and 9. It then writes one line per row of
 * TCONSULTAREPORTEMULTIPARAMETRO to the file path configured under cifin.ruta.archivo.gen.
 * postReport must run afterwards: it empties that table, reads the file back and stores the
 * encoded content in field REPORTE.
 */
package com.torravio.view.cifin;

import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.reports.ReportCommand;
import com.torravio.view.cifin.query.ObtainCifinData;
import com.lowagie.text.pdf.codec.Base64;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GenerateCifinFile implements ReportCommand
{
	/**
	 * Ordering by the first column as text puts type "1" rows before "2" rows before "9" rows.
	 */
	public static String sqlREPORT="select " +
			"PARAMETRO1, PARAMETRO2, PARAMETRO3, PARAMETRO4, PARAMETRO5, PARAMETRO6, PARAMETRO7, PARAMETRO8, PARAMETRO9, PARAMETRO10, " +
			"PARAMETRO11, PARAMETRO12, PARAMETRO13, PARAMETRO14, PARAMETRO15, PARAMETRO16, PARAMETRO17, PARAMETRO18, PARAMETRO19, PARAMETRO20, " +
			"PARAMETRO21, PARAMETRO22, PARAMETRO23, PARAMETRO24, PARAMETRO25, PARAMETRO26 from TCONSULTAREPORTEMULTIPARAMETRO order by parametro1 asc ";
	
	/**
	 * Target line width; each padded line ends up one shorter, 479 characters.
	 */
	public Integer maxCharater=480;
	private static final long serialVersionUID = 1L;

	@Override
	public Detail preReport(Detail pDetail) throws Exception
	{		
		ObtainCifinData data = new ObtainCifinData();
		
		data.obtainRecord1(pDetail);
		
		data.obtainRecord2(pDetail);
		
		data.obtainRecord9(pDetail);
				
		writeFile(pDetail);
					
		return pDetail;
	}

	public void writeFile(Detail pDetail)throws Exception
	{
			PrintWriter pw = createFile(pDetail);
			ScrollableResults rs = null;
			try
			{
			SQLQuery sql = Helper.getSession().createSQLQuery(sqlREPORT);
			// Rows are read through a cursor rather than loaded as a list, so the whole table is
			// not held in memory at once.
			rs = sql.scroll();
			while (rs.next())
			{
				StringBuilder sb = new StringBuilder();			
				Object[] obj = rs.get();
				fillData(sb,obj);
				pw.println(sb.toString());
			}
			}
			finally
			{
				// Cursor and writer are closed even on failure, and closing the writer flushes the
				// buffered lines into the file.
				if (rs != null)
					rs.close();
				pw.close();
			}
	}

	private void fillData(StringBuilder sb, Object[] obj)throws Exception
	{
		String line="";
		// The first column selects the layout; a row of any other type still produces an empty
		// line, because println runs regardless.
		if("1".equals(obj[0]))
		{
			line =
					obj[0].toString() + obj[1].toString() + obj[2].toString() +
					obj[3].toString() + obj[4].toString() + obj[5].toString();
			// Pads with spaces up to maxCharater-1. For example, a 53-character line gets 426
			// spaces, giving 479. A line of 479 or more characters gets no padding, because
			// leftPad with a size of zero or less returns the empty input.
			sb.append(line+StringUtils.leftPad("", maxCharater-line.length()-1, " "));			
		}
		else if("2".equals(obj[0]))
		{
			// Joins columns 1 through 25 in select order, with no separators.
			line=
					obj[0].toString() + obj[1].toString() + obj[2].toString() +
					obj[3].toString() + obj[4].toString() + obj[5].toString() +
					obj[6].toString() + obj[7].toString() + obj[8].toString() +
					obj[9].toString() + obj[10].toString() + obj[11].toString()+
					obj[12].toString() + obj[13].toString() + obj[14].toString()+
					obj[15].toString() + obj[16].toString() + obj[17].toString()+
					obj[18].toString() + obj[19].toString() + obj[20].toString()+
					obj[21].toString() + obj[22].toString() + obj[23].toString()+
					obj[24].toString();			
			sb.append(line+StringUtils.leftPad("", maxCharater-line.length()-1, " "));
		}
		else if("9".equals(obj[0]))
		{			
			// For type 9, only the first two columns are written before padding.
			line=obj[0].toString()+obj[1].toString();
			sb.append(obj[0].toString()+obj[1].toString()+StringUtils.leftPad("", maxCharater-line.length()-1, " "));
		}
		else
		{
			sb.append("");
		}
		
	}

	public PrintWriter createFile(Detail pDetail) throws Exception
	{
		String filePath=PropertiesHandler.getConfig("cifin").getString("cifin.ruta.archivo.gen");
		File f = new File(filePath);
		// Deleting and recreating an existing file makes each run start from an empty file.
		if (!f.exists())
			f.createNewFile();
		else
		{
			f.delete();
			f.createNewFile();
		}
		FileWriter fw = null;
		fw = new FileWriter(filePath);
		BufferedWriter bw = new BufferedWriter(fw);
		PrintWriter salida = new PrintWriter(bw);
		return salida;
	}

	@Override
	public Detail postReport(Detail pDetail) throws Exception
	{
		SQLQuery q =Helper.getSession().createSQLQuery("delete from TCONSULTAREPORTEMULTIPARAMETRO");
		q.executeUpdate();		
		String fileContent=readFile();											
		// getBytes uses the platform default charset, so the encoded bytes depend on the JVM's
		// setting.
		pDetail.findFieldByNameCreate("REPORTE").setValue(Base64.encodeBytes(fileContent.getBytes()));
		TorravioLogger.getLogger().info("Estribiendo este reporte"+fileContent);
		return pDetail;
	}
	
	public String readFile() throws Exception
	{		
		String filePath=PropertiesHandler.getConfig("cifin").
				getString("cifin.ruta.archivo.gen");
		File f = new File(filePath);
		// A missing file is only logged, and the FileInputStream below then throws
		// FileNotFoundException.
		if(!f.exists())
		{
			TorravioLogger.getLogger().error("NO EXISTE ARCHIVO CIVIFN.TXT");
		}	
		
		FileInputStream in = new FileInputStream(f);
		try
		{
			return IOUtils.toString(in);
		}
		finally
		{
			IOUtils.closeQuietly(in);
		}
	}
}
