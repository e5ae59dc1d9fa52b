/*
 * Collects the details of one packaged component and its application into request attributes for
 * an admin page. compQueryPageHelper reads the component's Unique_Components row and then its
 * Package_Components row, and derives the component's current package status. When the request
 * asks for app or production details, it calls setAppDetails and then setProductionAppDetails.
 * setAppDetails must run first, because the helper reads back the "versionDetails" and
 * "appId_prod" attributes it stores. The HttpServletRequest is the only shared state: each method
 * writes attributes to it and later steps read them back.
 */
package com.zoho.appcreator.admintools.bean;

import com.adventnet.appcreator.bean.ZohoCreatorBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.commons.db.rdbms.criteria.ZCCriteria;
import com.zoho.creator.edit.util.SandboxUtil;
import com.zoho.creator.entitymodel.appcreator.Application_Section;
import com.zoho.creator.entitymodel.appcreator.Package_Components;
import com.zoho.creator.entitymodel.appcreator.Service_Feature;
import com.zoho.creator.entitymodel.appcreator.Service_Limit;
import com.zoho.creator.entitymodel.appcreator.Service_Plan;
import com.zoho.creator.entitymodel.appcreator.Service_Template;
import com.zoho.creator.metaobject.MetaManagerBeanImpl;
import com.zoho.creator.metaobject.ZCAnalyticsReport;
import com.zoho.creator.metaobject.ZCApplication;
import com.zoho.creator.metaobject.ZCPackage;
import com.zoho.creator.metaobject.ZCView;
import com.zoho.creator.metaobject.instance.ZCForm;
import com.zoho.creator.metaobject.instance.ZCFormField;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no state besides the logger, so every result reaches the caller through request
 * attributes.
 */
public class AdminToolsImpl implements AdminTools {

	private static final Logger LOGGER = AdminToolsImpl.out;
	
	/**
	 * Fills request attributes for the component with this COMPONENT_ID. When no Unique_Components
	 * or Package_Components row matches, it stops early, and attributes already set stay on the
	 * request.
	 */
	@Override
	public void compQueryPageHelper(String scopeId,Long componentId,HttpServletRequest request)
	{
	try 
	{	
			// scopeId must be non-null, since toString is called on it before the bean lookup.
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean)BeanUtil.lookup("ZohoCreatorBeanST", scopeId.toString());
	
			SelectQuery selUqQry = new SelectQueryImpl(new Table("Unique_Components"));
			selUqQry.addSelectColumn(new Column("Unique_Components", "*"));
			// The query selects every column and then drops MORE_INFORMATION, so that column is
			// never loaded.
			selUqQry.removeSelectColumn(new Column("Unique_Components", "MORE_INFORMATION"));
			selUqQry.setCriteria(ZCCriteria.get(new Column("Unique_Components", "COMPONENT_ID"), componentId, 0));
			
			DataObject uqDaObj = DataAccess.get(selUqQry);
		
			// getRow gives a single row; when no row matches, nothing is set and the method ends.
			Row uqRow = uqDaObj.getRow("Unique_Components");
			if(uqRow!=null)
			{				
				
				//STORING THE ATTRIBUTE UNIQ_COMP_ID IN REQUEST OBJECT FOR LATER USE (UNIQ_COMP_ID)
				Long uniqCompId = (Long) uqRow.get("UNIQUE_COMPONENT_ID");
				request.setAttribute("uniqCompId", uniqCompId);
				
				//STORING THE ATTRIBUTE APP_ID IN REQUEST OBJECT FOR GETTING THE APP OBJECT
				Long sboxAppId = (Long) uqRow.get("APPLICATION_ID");
				request.setAttribute("appId", sboxAppId);
				
				//STORING THE ATTRIBUTE COMPONENT TYPE IN REQUEST OBJECT
				com.zoho.creator.packages.util.PackageConstants.PackageComponentType compType = com.zoho.creator.packages.util.PackageConstants.PackageComponentType.fromValue((Integer) uqRow.get("TYPE"));
				request.setAttribute("compType", compType.getStringValue());
				
				//STORING THE ADDED DATE IN REQUEST ATTRIBUTE
				request.setAttribute("compCreatedDate",uqRow.get("ADDED_DATE"));
				
				Timestamp compModifiedDate = (Timestamp) uqRow.get("MODIFIED_DATE");
				//STORING THE MODIFIED DATE IN REQUEST ATTRIBUTE
				request.setAttribute("compModifiedDate",compModifiedDate);
				
				// This application object serves the link name and setAppDetails; the display-name
				// line fetches the same APPLICATION_ID again.
				ZCApplication zcApp = zohoCreatorBean.getApplication(sboxAppId);
				//STORING THE LINK NAME AND DISPLAY NAME IN REQUEST ATTRIBUTE
				request.setAttribute("compLinkName", com.zoho.creator.packages.util.PackageUtil.getComponentName((Integer) uqRow.get("TYPE"),componentId,zcApp));
				request.setAttribute("compDispName", getDisplayName((Integer) uqRow.get("TYPE"),componentId, zohoCreatorBean.getApplication((Long) uqRow.get("APPLICATION_ID"))));
			
				//SELECT QUERY ON PACK COMPS TABLE-TO GET THE PKG INFO AND CURR STATUS OF COMPONENT
				SelectQuery selPkQry = new SelectQueryImpl(new Table("Package_Components"));
				selPkQry.addSelectColumn(new Column("Package_Components","PACKAGE_COMPONENT_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components","PACKAGE_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components","STATUS"));
				
				// The package entry is matched by the unique component id taken from the first
				// query, not by the incoming componentId.
				selPkQry.setCriteria(ZCCriteria.get(new Column("Package_Components","UNIQUE_COMPONENT_ID"),uniqCompId,0));
				
				DataObject pkDaObj = DataAccess.get(selPkQry);
				
				
				Row pkRow = pkDaObj.getRow("Package_Components");
				if(pkRow!=null)
				{
					Long pkgCompId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_COMPONENT_ID")));
					request.setAttribute("pkgCompId", pkgCompId);
					
					// This raw STATUS is overwritten further down by the derived status string
					// whenever a package id is read.
					request.setAttribute("curStatus",pkRow.get("STATUS") );
					
					Long packageId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_ID")));
					if(packageId != null)
					{
						ZCPackage zcPackage = zohoCreatorBean.getPackage(packageId);
						// Status derivation: a component missing from the package entity is ADDED;
						// otherwise the stored status is used, except that NONE becomes MODIFIED
						// when the component changed after it was added. For example, added at
						// 10:00 and modified at 11:00 gives MODIFIED.
						com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus status = com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus.NONE;
						
						Package_Components packageComponent = zcPackage.getPackageComponentsEntity(uniqCompId);
						if(packageComponent == null) {
							status = com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus.ADDED;
						}
						else
						{
							status = com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus.fromValue(packageComponent.getStatus());
																	
							if(status.equals(com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus.NONE)) {
								// compareTo above zero means a strictly later modification, so
								// equal timestamps leave the status as NONE.
								if(compModifiedDate.compareTo(packageComponent.getAddedDate())>0) {
									status = com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus.MODIFIED;
								}
							}
						}											
						request.setAttribute("curStatus", status.getStringValue());			
					}
					
					// Both flags need the exact parameter value "Yes"; "yes" or any other value
					// leaves them false.
					boolean appDetailsRequired = request.getParameter("getAppDetails")!=null&&request.getParameter("getAppDetails").equals("Yes");
					boolean prodCompRequired = request.getParameter("getProdCompDetails")!=null&&request.getParameter("getProdCompDetails").equals("Yes");
					if(appDetailsRequired||prodCompRequired) {
						//SETTING APP DETAILS
						setAppDetails(request, scopeId, zcApp, zohoCreatorBean);
						
						// This list exists only if setAppDetails found an Installed_Packages row
						// for the production app.
						ArrayList<HashMap> verDetList = (ArrayList<HashMap>) request.getAttribute("versionDetails");
						//CODE FOR GETTING EACH VERSION DETAILS
							
							SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Component_Versions"));
							verQuery.addSelectColumn(new Column("Package_Component_Versions","*"));
							// All version rows of this package component are fetched in one query,
							// and the loop below picks rows out in memory by version id.
							verQuery.setCriteria(ZCCriteria.get(new Column("Package_Component_Versions","PACKAGE_COMPONENT_ID"),String.valueOf(pkgCompId), 0));
							
							DataObject do1=DataAccess.get(verQuery);
							
							for(HashMap verDetMap:verDetList)
							{
								//getting from pkg comp version table
								Long vId = (Long) verDetMap.get("vId");
								Criteria criteriaVID = ZCCriteria.get(new Column("Package_Component_Versions", "PACKAGE_VERSION_ID"),String.valueOf(vId), 0);
								// A version with no row for this component is skipped and keeps
								// only the fields setAppDetails put in its map.
								Row r = do1.getRow("Package_Component_Versions", criteriaVID);
								if(r == null) {
									continue;
								}
								verDetMap.put("status",(String) r.get("STATUS"));
								verDetMap.put("linkName",(String) r.get("LINK_NAME"));		
								
							}
							//SETTING PROD APP DETAILS AND COMPONENT DETAILS
							//1.GETTING PROD APP
						
							Long prodAppId =(Long) request.getAttribute("appId_prod");
							ZCApplication zcAppProd = zohoCreatorBean.getApplication(prodAppId);
							
							//2.SETTING PROD COMP DETAILS FROM THE LATEST VERSION MAP
							HashMap prodVersionMap = verDetList.get(verDetList.size()-1);
							String prodLinkName = (String) prodVersionMap.get("linkName");
							// The enum's int value goes back in, and setProductionAppDetails turns
							// it into the enum again for its switch.
							setProductionAppDetails(request,prodLinkName,compType.getIntValue(),zcAppProd);
					}
					
						
				}
				
			}
		} 
		catch (Exception e) 
		{
			// Any failure, including one rethrown by setAppDetails, ends up here, so the page sees
			// only the attributes set before it.
			LOGGER.log(Level.SEVERE,"ERROR WHILE QUERYING COMPONENT DETAILS");
		}
	}
	
	/**
	 * Resolves prodLinkName inside the given application by component type and always writes eight
	 * prod* attributes. Branches fill different subsets, and any type without a case leaves
	 * everything null except prodLinkName.
	 */
	public static void setProductionAppDetails(HttpServletRequest request,String prodLinkName,int componentType,ZCApplication zcapp) throws Exception{
		Long compId = null;
		String dispName = null;
		Long parentCompId = null;
		String parentCompLinkName = null;
		String parentCompDispName = null;
		Long createdTime = null;
		Long modifiedTime = null;
		com.zoho.creator.packages.util.PackageConstants.PackageComponentType packageComponentType = com.zoho.creator.packages.util.PackageConstants.PackageComponentType.fromValue(componentType);
		switch (packageComponentType) {
		case SECTIONC5:
		case MOBILE_SECTION:
		case TABLET_SECTION:
			// All three section types are looked up through the web section entity by link name;
			// this branch also fills created and modified times.
			Application_Section as = zcapp.getApplicationSectionWebEntity(prodLinkName);
			compId=as.getSectionId();
			dispName=as.getSectionName();
			createdTime = as.getCreatedDatetime();
			modifiedTime = as.getModifiedDatetime();
			break;
		case FORM:
		case FORMSUCCESS:
		case FORMAUTOMATION:
		case FORMADDONLOAD:
		case FORMADDONVALIDATE:
		case FORMADDONSUCCESS:
		case FORMEDITONLOAD:
		case FORMEDITONVALIDATE:
		case FORMEDITONSUCCESS:
		case FORMDELETEONVALIDATE:
		case FORMDELETEONSUCCESS:
		case FORMPAYMENT:
			
			// Forms, pages and reports fill only the id and display name, so their times stay
			// null.
			ZCForm zcForm = zcapp.getForm(prodLinkName);
			compId=zcForm.getFormId();
			dispName=zcForm.getDisplayName();
			break;
			
		case PAGE:
		case PAGEC5:
			ZCView zcView = zcapp.getPage(prodLinkName);
			compId=zcView.getViewId();
			dispName=zcView.getDisplayName();
			break;
			
		case REPORT:
		case PHONE_REPORT:
		case TABLET_REPORT:
			ZCAnalyticsReport zcAnRep = zcapp.getReport(prodLinkName);
			compId=zcAnRep.getReportId();
			dispName=zcAnRep.getReportName();
			break;
			
		case FORMFIELD:
		case FORMFORMULAFIELD:
		case FORMLOOKUPFIELD:
		case FORMBIDIRECTIONALLOOKUPFIELD:
		case FORMSUBFORMFIELD:
		case FORMSUBFORMLOOKUPFIELD:
		case FORMFIELDONCHANGE:
		case FORMFIELDONUPDATE:
		case FORMSUBFORMFIELDONADDROW:
		case FORMSUBFORMFIELDONDELETEROW:
		case FORMZIAFIELD:
			// A field is located by matching the link name against LABEL_NAME in Form_Component,
			// which gives the owning FORM_ID. The field is then read from that form's metadata,
			// and the form becomes the parent.
			Criteria criteria = ZCCriteria.get(new Column("Form_Component","LABEL_NAME"), prodLinkName, 0);
			Row row = DataAccess.get("Form_Component",criteria).getRow("Form_Component");
			Long formID=(Long)row.get("FORM_ID");
			ZCForm zcForm1=(ZCForm)(Object)MetaManagerBeanImpl.getInstance().getForm(formID);
			ZCFormField zcformField =zcForm1.getFormField(prodLinkName);
			compId=zcformField.getFormComponentId();
			dispName=zcformField.getDisplayName();
			parentCompId=zcForm1.getFormId();
			parentCompLinkName=zcForm1.getLinkName();
			parentCompDispName=zcForm1.getDisplayName();
			break;
		case FORMBUTTON :
		case FORMBUTTONONCLICK :
			// Buttons take id, name and times straight from the Form_Button row, and the owning
			// form supplies the parent values.
			Criteria criteria1 = ZCCriteria.get(new Column("Form_Button","LABEL_NAME"), prodLinkName, 0);
			Row row1 = DataAccess.get("Form_Button",criteria1).getRow("Form_Button");
			Long formID1 = (Long) row1.get("FORM_ID");
			ZCForm zcForm2 = (ZCForm) (Object) MetaManagerBeanImpl.getInstance().getForm(formID1);
			compId=(Long)row1.get("BUTTON_ID");
			dispName=(String) row1.get("DISPLAY_NAME");
			createdTime = (Long) row1.get("CREATED_DATETIME");
			modifiedTime = (Long) row1.get("MODIFIED_DATETIME");
			parentCompId = zcForm2.getFormId();
			parentCompLinkName = zcForm2.getLinkName();
			parentCompDispName = zcForm2.getDisplayName();
			break;
		case SCHEDULECUSTOM:
		case SCHEDULEFORM:
			// For schedules the link name is matched against EVENT_ID, and only the event name is
			// set.
			Criteria cr = ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), prodLinkName, 0);
			DataObject  dataObject = DataAccess.get("ZC_Event", cr);
			Row row2 = dataObject.getRow("ZC_Event");
			dispName = (String) row2.get("EVENT_NAME");
			break;
		case PLAN :
			// Plans, features and limits go from the application to its service, then to the
			// service's plan holder, and then to the item by link name.
			ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Plan sPlan = zcservicePlan.getServicePlan(prodLinkName);
			compId = sPlan.getServicePlanId();
			dispName = sPlan.getName();
			createdTime = sPlan.getCreatedDatetime();
			modifiedTime = sPlan.getModifiedDatetime();
			break;
		case FEATURE :
			ZCService zcservice2 = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			ZCServicePlan zcservicePlan2 = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice2.getServiceId());
			Service_Feature sFeat = zcservicePlan2.getServiceFeature(prodLinkName);
			compId = sFeat.getServiceFeatureId();
			dispName = sFeat.getName();
			createdTime = sFeat.getCreatedDatetime();
			modifiedTime = sFeat.getModifiedDatetime();
			break;
		case LIMIT :
			ZCService zcservice3 = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			ZCServicePlan zcservicePlan3 = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice3.getServiceId());
			Service_Limit sLimit = zcservicePlan3.getServiceLimit(prodLinkName);
			compId = sLimit.getServiceLimitId();
			dispName = sLimit.getName();
			createdTime = sLimit.getCreatedDatetime();
			modifiedTime = sLimit.getModifiedDatetime();
			break;
		case EMAILTEMPLATE :
			// Email templates come from the service's template collection instead of the plan
			// holder.
			Service_Template sTemp = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(prodLinkName);
			compId = sTemp.getServiceTemplateId();
			dispName = sTemp.getTemplateName();
			createdTime = sTemp.getCreatedDatetime();
			modifiedTime = sTemp.getModifiedDatetime();
			break;
		default:
			break;
		}
		
		// These attributes are set even when they are null, so the page can tell which values the
		// branch did not provide.
		request.setAttribute("prodCompId", compId);
		request.setAttribute("prodLinkName", prodLinkName);
		request.setAttribute("prodDispName", dispName);
		request.setAttribute("prodParentCompId",parentCompId);
		request.setAttribute("prodParentCompLinkName",parentCompLinkName);
		request.setAttribute("prodParentCompDispName",parentCompDispName);
		request.setAttribute("prodCreatedTime",createdTime);
		request.setAttribute("prodModifiedTime",modifiedTime);
	}
	
	/**
	 * Normalises the given app into a production and sandbox pair, writes the _prod and _sbox
	 * attributes, and lists the versions of the package installed in production.
	 */
	public static void setAppDetails(HttpServletRequest request,String scopeId,ZCApplication zcApp,ZohoCreatorBean zohoCreatorBean) throws Exception
	{
		try {
			
			ZCApplication zcApp_sbox = null;
			// For a sandbox app, the production app replaces zcApp, so the _prod attributes and
			// the package query all use production.
			if(zcApp.isSandboxApp()) {
				zcApp_sbox = zcApp;
				Long appId_prod = SandboxUtil.getProductionAppId(zcApp_sbox.getApplicationId());
				zcApp = zohoCreatorBean.getApplication(appId_prod);
				request.setAttribute("givenAppIsSandbox",true);
			}
			else
			{
				// For a production app, its Sandbox row, if any, gives the sandbox application;
				// without one, no _sbox attributes are set.
				DataObject sandboxDO = DataAccess.get("Sandbox", ZCCriteria.get(new Column("Sandbox", "APPLICATION_ID"), zcApp.getApplicationId(), 0));
				Row sandboxRow = sandboxDO.getRow("Sandbox");
				if(sandboxRow != null) {
					Long appId_sbox = (Long) sandboxRow.get("SANDBOX_APPLICATION_ID");
					zcApp_sbox = zohoCreatorBean.getApplication(appId_sbox);
				}
				request.setAttribute("givenAppIsSandbox",false);
			}
			
			request.setAttribute("appId_prod",zcApp.getApplicationId());
			request.setAttribute("dispName_prod",zcApp.getApplicationDisplayName());
			request.setAttribute("createdDate_prod",zcApp.getCreationDate());
			request.setAttribute("linkName_prod",zcApp.getApplicationLinkName());
			if(zcApp_sbox != null) {
			request.setAttribute("appId_sbox",zcApp_sbox.getApplicationId());
			request.setAttribute("dispName_sbox",zcApp_sbox.getApplicationDisplayName());
			request.setAttribute("createdDate_sbox",zcApp_sbox.getCreationDate());
			request.setAttribute("linkName_sbox",zcApp_sbox.getApplicationLinkName());
			}
			
			
				SelectQuery pkgQuery= new SelectQueryImpl(new Table("Installed_Packages"));
				// Installed packages are looked up by the production application id, and only the
				// first matching row is used.
				pkgQuery.setCriteria(ZCCriteria.get(new Column("Installed_Packages","APPLICATION_ID"), zcApp.getApplicationId(), 0));
				pkgQuery.addSelectColumn(new Column("Installed_Packages","PACKAGE_ID"));
				pkgQuery.addSelectColumn(new Column("Installed_Packages","INSTALLED_PACKAGE_ID"));
				DataObject d = DataAccess.get(pkgQuery);
				Row row = d.getRow("Installed_Packages");
				if(row!=null)
				{
					Long pkgId =(Long)row.get("PACKAGE_ID");	
					request.setAttribute("pkgId",pkgId);
					SelectQuery verQuery= new SelectQueryImpl(new Table("Package_Versions"));
					verQuery.setCriteria(ZCCriteria.get(new Column("Package_Versions","PACKAGE_ID"), pkgId, 0));
					verQuery.addSelectColumn(new Column("Package_Versions","PACKAGE_VERSION_ID"));
					verQuery.addSelectColumn(new Column("Package_Versions","VERSION"));
					verQuery.addSelectColumn(new Column("Package_Versions","NAME"));
					verQuery.addSelectColumn(new Column("Package_Versions","CREATION_DATE"));
									
					DataObject do1 = DataAccess.get(verQuery);
					Iterator<Row> it = do1.getRows("Package_Versions");
					// The versions count always equals the number of maps added to vDetails.
					int versions=0;
					ArrayList<HashMap> vDetails = new ArrayList<HashMap>();
					while(it.hasNext()) {
						Row r = it.next();
						// Each map holds vId, vNo, vName and vCreationDate; compQueryPageHelper
						// later adds status and linkName to it.
						HashMap versionDetMap = new HashMap();
						versionDetMap.put("vId",(Long) r.get("PACKAGE_VERSION_ID"));
						versionDetMap.put("vNo",(String) r.get("VERSION"));
						versionDetMap.put("vName",(String) r.get("NAME"));
						versionDetMap.put("vCreationDate",(Timestamp) r.get("CREATION_DATE"));
						vDetails.add(versionDetMap);
						versions++;
					}
					// When no package is installed, neither versionsCount nor versionDetails is
					// set.
					request.setAttribute("versionsCount", versions);
					request.setAttribute("versionDetails", vDetails);
				}			
		
		} catch (Exception e) {
			// The exception is logged and then rethrown, so the caller's catch block also sees it.
			LOGGER.log(Level.SEVERE,"ERROR WHILE SETTING APP DETAILS");
			throw e;
		}
	}

}
