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
import com.zoho.creator.packages.util.PackageConstants.PackageComponentStatus;
import com.zoho.creator.packages.util.PackageConstants.PackageComponentType;
import com.zoho.creator.packages.util.PackageUtil;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AdminToolsImpl implements AdminTools{
	
	private static final Logger LOGGER = AdminToolsImpl.out;

	/**
	 * Fills request attributes for one component. Any exception is logged and swallowed, so the
	 * page sees only the attributes set before the failure.
	 */
	@Override
	public void compQueryPageHelper(String scopeId,Long componentId, HttpServletRequest request) {
		try {
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scopeId
					.toString());
			SelectQuery selUqQry = new SelectQueryImpl(new Table("Unique_Components"));
			selUqQry.addSelectColumn(new Column("Unique_Components", "*"));
			// All columns except MORE_INFORMATION are fetched.
			selUqQry.removeSelectColumn(new Column("Unique_Components", "MORE_INFORMATION"));
			selUqQry.setCriteria(ZCCriteria.get(new Column("Unique_Components", "COMPONENT_ID"), componentId, 0));
			DataObject uqDaObj = DataAccess.get(selUqQry);
			
			Row uqRow = uqDaObj.getRow("Unique_Components");
			// If no Unique_Components row matches componentId, no attributes are set at all.
			if(uqRow != null){
				Long uniqCompId = (Long) uqRow.get("UNIQUE_COMPONENT_ID");
				request.setAttribute("uniqCompId", uniqCompId);
				
				Long sboxAppId = (Long) uqRow.get("APPLICATION_ID");
				request.setAttribute("appId",sboxAppId);
				
				PackageComponentType compType = PackageComponentType.fromValue((Integer) uqRow.get("TYPE")); 
				request.setAttribute("compType",compType.getStringValue());
				request.setAttribute("compCreatedDate",uqRow.get("ADDED_DATE"));
				Timestamp compModifiedDate = (java.sql.Timestamp) uqRow.get("MODIFIED_DATE");
				request.setAttribute("compModifiedDate", compModifiedDate);
				ZCApplication zcApp = zohoCreatorBean.getApplication(sboxAppId);
				request.setAttribute("compLinkName",PackageUtil.getComponentName((Integer) uqRow.get("TYPE"), componentId, zcApp));
				request.setAttribute("compDispName",getDisplayName((Integer)uqRow.get("TYPE"),componentId, zohoCreatorBean.getApplication((Long)uqRow.get("APPLICATION_ID"))));		
				
				SelectQuery selPkQry = new SelectQueryImpl(new Table("Package_Components"));
				selPkQry.addSelectColumn(new Column("Package_Components", "PACKAGE_COMPONENT_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components", "PACKAGE_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components", "STATUS"));
				selPkQry.setCriteria(ZCCriteria.get(new Column("Package_Components", "UNIQUE_COMPONENT_ID"), uniqCompId, 0));
				DataObject pkDaObj = DataAccess.get(selPkQry);
				
				Row pkRow = pkDaObj.getRow("Package_Components");
				if(pkRow != null){
					// The id is converted through its string form, so any numeric type stored in
					// the row becomes a Long.
					Long pkgCompId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_COMPONENT_ID")))  ;
					request.setAttribute("pkgCompId", pkgCompId);
					// This raw STATUS value is replaced at the status step below once the package
					// is loaded.
					request.setAttribute("curStatus",pkRow.get("STATUS"));
					Long packageId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_ID"))) ;
					if(packageId != null){
							ZCPackage zcPackage = zohoCreatorBean.getPackage(packageId);
							// Status rule: if the package has no entity for this component, it is
							// ADDED. If the stored status is NONE but the component was modified
							// after it was added to the package, it is MODIFIED. For example,
							// modified at 10:05 and added at 10:00 gives MODIFIED. Otherwise the
							// stored status is kept.
							PackageComponentStatus status =  PackageComponentStatus.NONE;
							Package_Components packageComponent = zcPackage.getPackageComponentsEntity(uniqCompId);
							if(packageComponent == null){
								status =  PackageComponentStatus.ADDED;
							}
							else{
								status =  PackageComponentStatus.fromValue(packageComponent.getStatus());
								if(status.equals(PackageComponentStatus.NONE) && (compModifiedDate.compareTo(packageComponent.getAddedDate()) > 0 ))
									status =  PackageComponentStatus.MODIFIED;
							}
							request.setAttribute("curStatus",status.getStringValue());
					}
					// Both flags match only the exact, case-sensitive value "Yes".
					boolean appDetailsRequired = request.getParameter("getAppDetails") != null && request.getParameter("getAppDetails").equals("Yes");
					boolean prodCompRequired =  request.getParameter("getProdCompDetails") != null && request.getParameter("getProdCompDetails").equals("Yes");
					
					if(appDetailsRequired || prodCompRequired){
						// This must run first: it sets "versionDetails" and "appId_prod", which
						// are read below. If the production app has no installed package,
						// "versionDetails" is never set and the loop fails into the outer catch.
						AdminToolsImpl.setAppDetails(request, scopeId,zcApp,zohoCreatorBean);
						
						ArrayList<HashMap> verDetList = (ArrayList<HashMap>) request.getAttribute("versionDetails");
						SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Component_Versions"));
						verQuery.addSelectColumn(new Column("Package_Component_Versions", "*"));
						verQuery.setCriteria(ZCCriteria.get(new Column("Package_Component_Versions", "PACKAGE_COMPONENT_ID"), String.valueOf(pkgCompId), 0));
						
						// All version rows for this package component are fetched in one query and
						// then filtered in memory per version.
						DataObject do1= DataAccess.get(verQuery);	
						
						for (HashMap verDetMap : verDetList) {
							Long vId = (Long) verDetMap.get("vId");
							Criteria criteriaVID = ZCCriteria.get(new Column("Package_Component_Versions", "PACKAGE_VERSION_ID"), String.valueOf(vId), 0);
							Row r = do1.getRow("Package_Component_Versions", criteriaVID);
							// Each listed package version needs a matching row for this component
							// here.
							verDetMap.put("status", (String)r.get("STATUS"));
							verDetMap.put("linkName", (String)r.get("LINK_NAME"));
						}
						
						
						// This is always the production app id, even when the component belongs to
						// the sandbox app.
						Long prodAppId =(Long) request.getAttribute("appId_prod");
						ZCApplication zcAppProd = zohoCreatorBean.getApplication(prodAppId);
						// the last version entry holds the production link name
						HashMap prodVersionMap = verDetList.get(verDetList.size()-1);
						String prodLinkName = (String)prodVersionMap.get("linkName");
						AdminToolsImpl.setProductionAppDetails(request, prodLinkName, compType.getIntValue(), zcAppProd);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "ERROR WHILE QUERYING COMPONENT DETAILS");
		}
	}	
	/**
	 * Resolves the production copy of a component by its link name and sets the "prod*"
	 * attributes. Fields a type does not fill stay null, and all eight attributes are set even for
	 * unhandled types.
	 */
	public static void setProductionAppDetails(HttpServletRequest request, String prodLinkName, int componentType, ZCApplication zcapp) throws Exception{
		Long compId = null;
		String dispName = null;
		Long parentCompId = null;
		String parentCompLinkName = null;
		String parentCompDispName = null;
		Long createdTime=null;
		Long modifiedTime=null;
		
		PackageComponentType packageComponentType = PackageComponentType.fromValue(componentType);
		switch (packageComponentType) {
		// Section types also carry created and modified times. Form, page and report types set
		// only the id and display name.
		case SECTIONC5:
		case MOBILE_SECTION:
		case TABLET_SECTION:
			Application_Section as = zcapp.getApplicationSectionWebEntity(prodLinkName);
			compId = as.getSectionId();
			dispName = as.getSectionName();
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
			ZCForm zcForm = zcapp.getForm(prodLinkName);
			compId = zcForm.getFormId();
			dispName = zcForm.getDisplayName();
			break;
		case PAGE:
		case PAGEC5:
			ZCView zcView = zcapp.getPage(prodLinkName);
			compId = zcView.getViewId();
			dispName = zcView.getDisplayName();
			break;
		case REPORT:
		case PHONE_REPORT:
		case TABLET_REPORT:
			ZCAnalyticsReport zcAnRep = zcapp.getReport(prodLinkName);
			compId = zcAnRep.getReportId();
			dispName = zcAnRep.getReportName();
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
			// This takes the first Form_Component row whose LABEL_NAME equals the link name. Its
			// form supplies the field and the parent details.
			Criteria criteria = ZCCriteria.get(new Column("Form_Component", "LABEL_NAME"), prodLinkName, 0);
			Row row = DataAccess.get("Form_Component", criteria).getRow("Form_Component");
			Long formID = (Long) row.get("FORM_ID");
			ZCForm zcForm1 = MetaManagerBeanImpl.getInstance().getForm(formID);
			ZCFormField zcformField = zcForm1.getFormField(prodLinkName);
			compId = zcformField.getFormComponentId();
			dispName = zcformField.getDisplayName();
			parentCompId = zcForm1.getFormId();
			parentCompLinkName = zcForm1.getLinkName();
			parentCompDispName = zcForm1.getDisplayName();
			
			break;
		case FORMBUTTON:
		case FORMBUTTONONCLICK:
			// For buttons the id, name and times come straight from the Form_Button row. The form
			// is loaded only for the parent details.
			criteria = ZCCriteria.get(new Column("Form_Button", "LABEL_NAME"), prodLinkName, 0);
			row = DataAccess.get("Form_Button", criteria).getRow("Form_Button");
			formID = (Long) row.get("FORM_ID");
			zcForm1 = MetaManagerBeanImpl.getInstance().getForm(formID);
			compId = (Long) row.get("BUTTON_ID");
			dispName = (String) row.get("DISPLAY_NAME");
			createdTime = (Long) row.get("CREATED_DATETIME");
			modifiedTime = (Long) row.get("MODIFIED_DATETIME");
			parentCompId = zcForm1.getFormId();
			parentCompLinkName = zcForm1.getLinkName();
			parentCompDispName = zcForm1.getDisplayName();
			break;
		case SCHEDULECUSTOM:
		case SCHEDULEFORM:
			// For schedules the link name is matched against EVENT_ID, and only the display name
			// is set.
			Criteria cr = ZCCriteria.get(new Column("ZC_Event", "EVENT_ID"), prodLinkName, 0);
			DataObject dataObject = DataAccess.get("ZC_Event", cr);
			Row row1 = dataObject.getRow("ZC_Event");
			dispName = (String) row1.get("EVENT_NAME");
			break;
		// PLAN, FEATURE and LIMIT all go through the service of this app and its service plan.
		// Only the final lookup differs.
		case PLAN:
			ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Plan sPlan = zcservicePlan.getServicePlan(prodLinkName);
			compId = sPlan.getServicePlanId();
			dispName = sPlan.getName();
			createdTime = sPlan.getCreatedDatetime();
			modifiedTime = sPlan.getModifiedDatetime();
			break;
		case FEATURE:
			zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Feature sFeat = zcservicePlan.getServiceFeature(prodLinkName);
			compId = sFeat.getServiceFeatureId();
			dispName = sFeat.getName();
			createdTime = sFeat.getCreatedDatetime();
			modifiedTime = sFeat.getModifiedDatetime();
			break;
		case LIMIT:
			zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId());
			Service_Limit sLimit= zcservicePlan.getServiceLimit(prodLinkName);
			compId = sLimit.getServiceLimitId();
			dispName = sLimit.getName();
			createdTime = sLimit.getCreatedDatetime();
			modifiedTime = sLimit.getModifiedDatetime();
			break;
		case EMAILTEMPLATE:
			Service_Template sTemp =MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId()).getZCServiceTemplates().getServiceTemplate(prodLinkName);
			compId = sTemp.getServiceTemplateId();
			dispName = sTemp.getTemplateName();
			createdTime = sTemp.getCreatedDatetime();
			modifiedTime = sTemp.getModifiedDatetime();
			break;
		default:
			break;
		}	
		request.setAttribute("prodCompId", compId);
		request.setAttribute("prodLinkName", prodLinkName);
		request.setAttribute("prodDispName", dispName);	
		request.setAttribute("prodParentCompId", parentCompId);
		request.setAttribute("prodParentCompLinkName", parentCompLinkName);
		request.setAttribute("prodParentCompDispName", parentCompDispName);
		request.setAttribute("prodCreatedTime", createdTime);
		request.setAttribute("prodModifiedTime", modifiedTime);
	}
	
	/**
	 * Normalises the app pair: after the first branch, zcApp is the production app and zcApp_sbox
	 * is its sandbox, or null if there is none. Exceptions are logged and rethrown.
	 */
	public static void setAppDetails(HttpServletRequest request , String scopeId, ZCApplication zcApp, ZohoCreatorBean zohoCreatorBean) throws Exception{
		try {
			ZCApplication zcApp_sbox =null;
			// A sandbox app is swapped for its production app, so every "_prod" attribute below
			// describes production.
			if (zcApp.isSandboxApp()) {
				zcApp_sbox=zcApp;
				Long appId_prod = SandboxUtil.getProductionAppId(zcApp_sbox.getApplicationId());
				zcApp = zohoCreatorBean.getApplication(appId_prod);
				request.setAttribute("givenAppIsSandbox",true);
			} else {
				
					DataObject sandboxDO = DataAccess.get("Sandbox", ZCCriteria.get(new Column("Sandbox", "APPLICATION_ID"), zcApp.getApplicationId(), 0));
					Row sandboxRow = sandboxDO.getRow("Sandbox");
					// A production app without a Sandbox row leaves zcApp_sbox null, and the
					// "_sbox" attributes are not set.
					if (sandboxRow != null) {
						Long appId_sbox = (Long) sandboxRow.get("SANDBOX_APPLICATION_ID");
						zcApp_sbox = zohoCreatorBean.getApplication(appId_sbox);
						
					}
					request.setAttribute("givenAppIsSandbox",false);
			}
			request.setAttribute("appId_prod", zcApp.getApplicationId());
			request.setAttribute("dispName_prod", zcApp.getApplicationDisplayName());
			request.setAttribute("createdDate_prod", zcApp.getCreationDate());
			request.setAttribute("linkName_prod", zcApp.getApplicationLinkName());
			if(zcApp_sbox !=null){
			request.setAttribute("appId_sbox", zcApp_sbox.getApplicationId());
			request.setAttribute("dispName_sbox", zcApp_sbox.getApplicationDisplayName());
			request.setAttribute("createdDate_sbox", zcApp_sbox.getCreationDate());
			request.setAttribute("linkName_sbox", zcApp_sbox.getApplicationLinkName());
			}
			SelectQuery pkgQuery = new SelectQueryImpl(new Table("Installed_Packages"));
			// Installed packages are looked up by the production app id, whichever app was passed
			// in.
			pkgQuery.setCriteria(ZCCriteria.get(new Column("Installed_Packages", "APPLICATION_ID"), zcApp.getApplicationId(), 0));
			pkgQuery.addSelectColumn(new Column("Installed_Packages", "PACKAGE_ID"));
			pkgQuery.addSelectColumn(new Column("Installed_Packages", "INSTALLED_PACKAGE_ID"));
			DataObject d = DataAccess.get(pkgQuery);
			// Only the first Installed_Packages row is used. With none, "pkgId", "versionsCount"
			// and "versionDetails" are not set.
			Row row = d.getRow("Installed_Packages");
			if (row != null) {
				Long pkgId = (Long) row.get("PACKAGE_ID");
				request.setAttribute("pkgId", pkgId);
				SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Versions"));
				verQuery.setCriteria(ZCCriteria.get(new Column("Package_Versions", "PACKAGE_ID"), pkgId, 0));
				verQuery.addSelectColumn(new Column("Package_Versions", "PACKAGE_VERSION_ID"));
				verQuery.addSelectColumn(new Column("Package_Versions", "VERSION"));
				verQuery.addSelectColumn(new Column("Package_Versions", "NAME"));
				verQuery.addSelectColumn(new Column("Package_Versions", "CREATION_DATE"));
				DataObject do1 = DataAccess.get(verQuery);
				Iterator<Row> it = do1.getRows("Package_Versions");
				int versions = 0;
				// Each map holds vId, vNo, vName and vCreationDate. Callers add "status" and
				// "linkName" to these maps later.
				ArrayList<HashMap> vDetails = new ArrayList<HashMap>(); 
				
				while (it.hasNext()) {
					Row r = it.next();
					HashMap versionDetMap = new HashMap<String,Object>();
					versionDetMap.put("vId", (Long) r.get("PACKAGE_VERSION_ID"));
					versionDetMap.put("vNo", (String) r.get("VERSION"));
					versionDetMap.put("vName", (String) r.get("NAME"));
					versionDetMap.put("vCreationDate", (java.sql.Timestamp) r.get("CREATION_DATE"));
					vDetails.add(versionDetMap);
					versions++;
				}
				// This always equals the size of vDetails.
				request.setAttribute("versionsCount", versions);
				request.setAttribute("versionDetails", vDetails);
			}
		} 
		catch (Exception e){
			LOGGER.log(Level.SEVERE, "ERROR WHILE SETTING APP DETAILS");
			throw e;
		}
		
	}
}
