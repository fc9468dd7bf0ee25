/*
 * Backs a page where the user picks patch sources, server applications and languages. initBean
 * must run first: it stores the base bean and, on its first call per instance, loads source,
 * application and language entries from an XML config into lists of AcquirePatchTable. The refresh
 * methods copy descriptions from these lists into table models, filtering applications by the
 * chosen source ids and remembering them in appListIds. Selected rows are converted between list
 * positions and numeric ids, and updateDescriptionIDLists turns chosen ids into the description
 * arrays the getters expose.
 */
package com.hp.mx.portal.VPM;

import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MxTmAcquirePatch extends MxBean
{
    
	protected static final String RES_FILE="com.hp.mx.portal.VPM.res.tm_acquire_patch" ;
	protected static final String ACQUIRE_PATCH_CONFIG="acquirepatch.xml";
	private MxTmBase baseBean;
	private MxTmTCLWrapper wrapper;
    /**
	 * Acquire patch information, loaded from the config file on the first initBean call.
	 */
	private List languageTable;
	private List sourceTable;
	private List appTable;
	private List appListIds;
	private List langListIds;
	private String[] selSourcesDescription;
	private String[] selAppsDescription;
	private String[] selLangDescription;
	private boolean first=true;

    public MxTmAcquirePatch()
        {}

	public List getSourceTable(){return sourceTable;}
	public List getLanguageTable(){return languageTable;}
	public List getAppListIds(){return appListIds;}
	public String[] getSelSourcesDescription(){return selSourcesDescription;}
	public String[] getSelAppsDescription(){return selAppsDescription;}
	public String[] getSelLangDescription(){return selLangDescription;}
	
    /**
	* Loads the acquire patch options on the first call only; the TCL
	* wrapper is recreated on every call.
	*/
    public void initBean(HttpServletRequest request,
	                     HttpServletResponse response,
						 MxLoginBean loginBean,
						 MxTmBase base)
	{
        // Must be assigned before loading, since loadAcquirePatchesInfo reads the root directory
        // from baseBean.
        baseBean=base;
		initialize(loginBean, RES_FILE);
		// The lists are created and filled once per instance. Because first is cleared whatever
		// the load returns, a failed load is never retried.
		if(first){
			/* init for these tables */
			languageTable=new ArrayList();
			appTable=new ArrayList();
			sourceTable=new ArrayList();
			appListIds=new ArrayList();
			langListIds=new ArrayList();
			selSourcesDescription=new String[0];
			selAppsDescription=new String[0];
			selLangDescription=new String[0];
			loadAcquirePatchesInfo();
			}
		first=false;
		wrapper= new MxTmTCLWrapper(base.getSIMRootDir());
	}

	public String getSourceNameByIndex(int index)
	{
		// Works as a bounds-checked get: returns the id of the entry at position index, or null
		// when index is negative or at least the list size.
		for(int i=0;i!=sourceTable.size();i++){
			if(index==i)
			{
				return ((AcquirePatchTable)sourceTable.get(i)).id;
			}
		}
		return null;
		
	}

	/**
	 * index is a list position, not the id attribute; with three sources,
	 * 1 returns the second source's description and 3 returns null.
	 */
	public String getSourceNameByID(int index)
	{
		for(int i=0;i!=sourceTable.size();i++){
			if(index==i)
			{
				return ((AcquirePatchTable)sourceTable.get(i)).description;
			}
		}
		return null;
	}

	/**
	 * Same position lookup as getSourceNameByID, over the application list.
	 */
	public String getApplicationNameByID(int index)
	{
		for(int i=0;i!=appTable.size();i++){
			if(index==i)
			{
				return ((AcquirePatchTable)appTable.get(i)).description;
			}
		}
		return null;
	}

	public String getLanguageNameByID(int index)
	{
		for(int i=0;i!=languageTable.size();i++){
			if(index==i)
				{
				return ((AcquirePatchTable)languageTable.get(i)).description;
				}
			}
		return null;		
	}


	/**
	 * Turns selected row positions, given as decimal strings, into the id attributes of those
	 * rows; position "2" on a table with ids 4, 5, 6 gives 6. A non-numeric string or id, or a
	 * position outside the table, throws.
	 */
	public Integer[] toIds(String[] positions,List table)
	{
		Integer []newIds=new Integer[positions.length];
		for(int i=0;i!=positions.length;i++)
			newIds[i]=new Integer(((AcquirePatchTable)table.get((new Integer(positions[i])).intValue())).id);
		return newIds;
	}

	public Integer[] toSelectionIds(Integer[] ids,List table){
		Integer[] positions=new Integer[ids.length];
		// One flag covers all ids, so the result is null only when no id matched. Otherwise
		// unmatched ids leave null slots: ids {7,3} against table ids 5, 7, 9 give {1,null}.
		boolean isFound=false;
		for(int i=0;i!=ids.length; i++)
		{
			for(int j=0;j!=table.size();j++)
			{
				// If the table holds the same id twice, the later position wins.
				if((new Integer(((AcquirePatchTable)table.get(j)).id)).equals((ids[i])))
				{
					isFound=true;
					positions[i]=new Integer(j);
				}
			}
		}
		if(isFound==false)
			positions=null;
		return positions;
	}

	public boolean refreshAcquirePatchSourcesTableModel(MxTmTableModel model)
	{
		String[]fields={getResourceString("TBL_COL_UPDATE_SOURCES")};
		List rowdata=new java.util.ArrayList();
		// An empty source list leaves the model untouched and returns false.
		if(sourceTable.size()==0)
			return false;
		for(int i=0;i!=sourceTable.size();i++)
		{
			rowdata.add(((AcquirePatchTable)sourceTable.get(i)).description);
		}
		model.refresh(fields, rowdata);
		return true;
	}

	public boolean refreshAcquirePatchAppsTableModel(MxTmTableModel model, Integer[] sourceIds)
	{
		// An empty selection returns before appListIds is cleared, so the previous application
		// list stays.
		if(sourceIds.length==0)
			return false;
		String[]fields={getResourceString("TBL_COL_SERVER_APPLICATIONS")};
		List rowdata=new java.util.ArrayList();
		List shownNames=new java.util.ArrayList();
		// appListIds is rebuilt to the applications shown in the model, which
		// updateDescriptionIDLists and refreshSelApp later match ids against.
		appListIds.clear();
		for(int i=0;i!=sourceIds.length;i++)
		{
			Integer currId=new Integer(sourceIds[i].intValue());
			for(int j=0;j!=appTable.size();j++)
			{
				Integer referId=new Integer(((AcquirePatchTable)appTable.get(j)).referid);
				String name=((AcquirePatchTable)appTable.get(j)).description;
				// A name already shown is skipped, so an application listed under two selected
				// sources appears once, under the first selected source that lists it.
				if(shownNames.contains(name))//no duplicate names.
					continue;
				if(currId.equals(referId)==true)
				{
					appListIds.add(appTable.get(j));
					rowdata.add(((AcquirePatchTable)appTable.get(j)).description);
					shownNames.add(name);
				}
			}
		}
		
		// A null model still updates appListIds.
		if(model!=null)
			model.refresh(fields, rowdata);
		return true;
	}

	public boolean refreshAcquirePatchLangsTableModel(MxTmTableModel model)
	{
		String[]fields={getResourceString("TBL_COL_LANGUAGES")};
		List rowdata=new java.util.ArrayList();
		if(languageTable.size()==0)
			return false;
		for(int i=0;i!=languageTable.size();i++)
		{
			rowdata.add(((AcquirePatchTable)languageTable.get(i)).description);
		}
		model.refresh(fields, rowdata);
		return true;
	}

	public boolean loadAcquirePatchesInfo()
	{
		try{
				// The root directory is joined directly with backslash separators, so it must end
				// with a separator.
				String fileName=baseBean.getSIMRootDir()+
					"hpwebadmin\\webapps\\ROOT\\mxportal\\VPM\\config"+
					"\\"+ACQUIRE_PATCH_CONFIG;
				File acquirePatchFile=new File(fileName);
				if(acquirePatchFile.exists()==false)
					return false;
				DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
				factory.setValidating(false);
				factory.setIgnoringComments(true);
				factory.setIgnoringElementContentWhitespace(true);
				// do not resolve external entities or DTDs
				try{
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				}
				catch(ParserConfigurationException e){
				}
				DocumentBuilder builder=factory.newDocumentBuilder();
				Document dom=builder.parse(acquirePatchFile);
				Element element=dom.getDocumentElement();
				// check xml file
				if(!(element.getNodeName().toLowerCase()).equals("acquirepatch")){
					return false;
				}
				Node childNode;
				NodeList list=element.getChildNodes();// list holds "language", "source" and "app" entries
				// Children are matched case-insensitively by element name; text and other nodes
				// match none of the names and are skipped.
				for(int i=0; i <list.getLength(); i++)
				{
					
					childNode=list.item(i);
					//parse languages
					if(childNode.getNodeName().toLowerCase().equals("language")){
						try{
							AcquirePatchTable langNode=new AcquirePatchTable();
							// Attribute names are case-sensitive here; other attributes are
							// ignored, and missing ones stay empty strings.
							for(int j=0;j<childNode.getAttributes().getLength();j++)
							{
								Node attribute=childNode.getAttributes().item(j);
								if(attribute.getNodeName().equals("id"))
									langNode.id=attribute.getNodeValue();
								if(attribute.getNodeName().equals("description"))
									langNode.description=attribute.getNodeValue();
							}
							languageTable.add(langNode);
							langListIds.add(langNode);
						}
						catch(DOMException e){
							
						}
					}
					//parse sources
					if(childNode.getNodeName().toLowerCase().equals("source")){
						try{
							AcquirePatchTable sourceNode=new AcquirePatchTable();
							for(int j=0;j<childNode.getAttributes().getLength();j++)
							{
								Node attribute=childNode.getAttributes().item(j);
								if(attribute.getNodeName().equals("id"))
									sourceNode.id=attribute.getNodeValue();
								if(attribute.getNodeName().equals("description"))
									sourceNode.description=attribute.getNodeValue();
							
							}
							sourceTable.add(sourceNode);
						}
						catch(DOMException e){
					
				        }
				    }
					//parse apps
					if(childNode.getNodeName().toLowerCase().equals("app")){
						try{
							AcquirePatchTable appNode=new AcquirePatchTable();
							for(int j=0;j<childNode.getAttributes().getLength();j++)
							{
								Node attribute=childNode.getAttributes().item(j); 
								if(attribute.getNodeName().equals("id"))
									appNode.id=attribute.getNodeValue();
								if(attribute.getNodeName().equals("description"))
									appNode.description=attribute.getNodeValue();
								// referid links the application to the id of a source, which
								// refreshAcquirePatchAppsTableModel filters on.
								if(attribute.getNodeName().equals("referid"))
									appNode.referid=attribute.getNodeValue();
							}
							appTable.add(appNode);
						}
						catch(DOMException e){}
					}
				}
			}
			catch(SAXException e){
			 // A parse or read failure returns false, but entries added before it stay in the
			 // lists.
			 return false;
			}
			catch(ParserConfigurationException e){
			 return false;
			}
			catch(IOException e){
			 return false;
			}
			catch(Exception e){
			 return false;
			}

		return true;
	}

	/**
	 * Each result array matches its input length, and an id with no matching entry leaves a null
	 * slot.
	 */
	public void updateDescriptionIDLists(Integer[] sourceIds,Integer[] appIds,Integer[] langIds){

		selSourcesDescription=new String[sourceIds.length];
		selAppsDescription=new String[appIds.length];
		selLangDescription=new String[langIds.length];
		for(int i=0; i!=sourceIds.length; i++)
		{
			for(int j=0; j!=sourceTable.size(); j++)
			{
				if((new Integer(((AcquirePatchTable)(sourceTable.get(j))).id)).equals(sourceIds[i]))
				{
					selSourcesDescription[i]=((AcquirePatchTable)(sourceTable.get(j))).description;
				}
			}
		}

		for(int i=0; i!=appIds.length; i++)
		{
			
			// Application ids are looked up only among the applications in appListIds, not the
			// full application table.
			for(int j=0; j!=appListIds.size(); j++)
			{
				if((new Integer(((AcquirePatchTable)(appListIds.get(j))).id)).equals(appIds[i]))
				{
					
					selAppsDescription[i]=((AcquirePatchTable)(appListIds.get(j))).description;
				}
			}
		}

		for(int i=0; i!=langIds.length; i++)
		{
			for(int j=0; j!=languageTable.size(); j++)
			{
				
				if((new Integer(((AcquirePatchTable)(languageTable.get(j))).id)).equals(langIds[i]))
				{
					
					selLangDescription[i]=((AcquirePatchTable)(languageTable.get(j))).description;
				}
			}
		}
	}
	
	/**
	 * Keeps, in input order, the ids that match an application in appListIds, dropping ids no
	 * longer listed; an id found in two listed entries is kept twice.
	 */
	public Integer[] refreshSelApp(Integer[] appIds)
	{
		List listedIds=new ArrayList();
		for(int i=0; i!=appIds.length; i++)
		{
			for(int j=0; j!=appListIds.size(); j++)
			{
				if((new Integer(((AcquirePatchTable)(appListIds.get(j))).id)).equals(appIds[i]))
				{
					listedIds.add(appIds[i]);
				}
			}
		}
		return ((Integer[])listedIds.toArray(new Integer[0]));
	}

	/**
	 * Same filtering as refreshSelApp, against langListIds.
	 */
	public Integer[] refreshSelLang(Integer[] langIds)
	{
		List listedIds=new ArrayList();
		for(int i=0; i!=langIds.length; i++)
		{
			for(int j=0; j!=langListIds.size(); j++)
			{
				if((new Integer(((AcquirePatchTable)(langListIds.get(j))).id)).equals(langIds[i]))
				{
					listedIds.add(langIds[i]);
				}
			}
		}
		return ((Integer[])listedIds.toArray(new Integer[0]));
	}
	
}
