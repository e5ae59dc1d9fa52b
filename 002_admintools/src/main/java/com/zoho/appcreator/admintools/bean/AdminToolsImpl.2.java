/*
 * Releases application edit-mode locks and collects details about one packaged component into
 * request attributes for an admin page. delAppEditModeLock unlocks either every development app or
 * a given list of ids, then writes "Success". compQueryPageHelper reads the component's
 * Unique_Components row and its Package_Components row, and works out a package status from them.
 * When the request asks for it, compQueryPageHelper also matches the component's version history
 * and calls setProductionAppDetails, which finds the production copy by link name. The
 * HttpServletRequest is the shared state: each step reads attributes that earlier steps stored on
 * it.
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
import com.zoho.creator.edit.util.EnvironmentUtil;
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
import com.zoho.creator.packages.v2.util.EnvironmentLockAPI;
import com.zoho.creator.platform.metaobject.ZCService;
import com.zoho.creator.platform.metaobject.ZCServicePlan;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminToolsImpl implements AdminTools
{
	private static final Logger LOGGER = AdminToolsImpl.out;
	@Override
	public void delAppEditModeLock(String scopeId, String appIds, String[] appIdsArray, boolean allDevApps, boolean alsoDependentApps, HttpServletResponse response) throws Exception
	{
		if(allDevApps)
		{
			EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), EnvironmentUtil.getAllDevelopmentAppIds(),false,null);
			LOGGER.log(Level.SEVERE,"[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: All Dev Apps",scopeId);
		}
		else
		{
			for(String appId : appIdsArray)
			{
				EnvironmentLockAPI.unlockAppEditMode(Long.valueOf(scopeId), Long.valueOf(appId),alsoDependentApps,null);
			}
			LOGGER.log(Level.SEVERE,"[DELETE_EDIT_MODE_LOCK] SCOPEID - {0} :: App IDs - {1}",new Object[]{scopeId,appIdsArray});
		}
		// Reached only when every unlock call returned normally, so the client never sees
		// "Success" after a partial failure.
		response.getWriter().print("Success");
	}
	
	@Override
	public void compQueryPageHelper(String scopeId, Long componentId, HttpServletRequest request)
	{
		try
		{
			ZohoCreatorBean zohoCreatorBean = (ZohoCreatorBean) BeanUtil.lookup("ZohoCreatorBeanST", scopeId.toString());
			
			SelectQuery selUqQry = new SelectQueryImpl(new Table("Unique_Components"));
			selUqQry.addSelectColumn(new Column("Unique_Components","*"));
			// Every Unique_Components column except MORE_INFORMATION is fetched.
			selUqQry.removeSelectColumn(new Column("Unique_Components","MORE_INFORMATION"));
			selUqQry.setCriteria(ZCCriteria.get(new Column("Unique_Components","COMPONENT_ID"), componentId,0));
			DataObject uqDaObj = DataAccess.get(selUqQry);
			Row uqRow = uqDaObj.getRow("Unique_Components");
			
			// No Unique_Components row for componentId means no attributes are set at all.
			if(uqRow !=null)
			{
				Long uniqCompId = ((Long)uqRow.get("UNIQUE_COMPONENT_ID")).longValue();
				request.setAttribute("uniqCompId", uniqCompId);
			    Long sboxAppId = ((Long)uqRow.get("APPLICATION_ID")).longValue();
				request.setAttribute("appId",sboxAppId);
				
			    PackageComponentType compType = PackageComponentType.fromValue((Integer)uqRow.get("TYPE"));
				request.setAttribute("compType",compType.getStringValue());
				request.setAttribute("compCreatedDate", uqRow.get("ADDED_DATE"));
				
				Timestamp compModifiedDate = (Timestamp)uqRow.get("MODIFIED_DATE");
				request.setAttribute("compModifiedDate",compModifiedDate);
				
				ZCApplication zcApp = zohoCreatorBean.getApplication(sboxAppId);
				request.setAttribute("compLinkName",com.zoho.creator.packages.util.PackageUtil.getComponentName((Integer)uqRow.get("TYPE"), componentId, zcApp));
				// Re-fetches the same application as zcApp, using the same APPLICATION_ID.
				request.setAttribute("compDispName",getDisplayName((Integer)uqRow.get("TYPE"), componentId, zohoCreatorBean.getApplication(Long.valueOf(((Long)uqRow.get("APPLICATION_ID")).longValue()))));
				
				SelectQuery selPkQry = new SelectQueryImpl(new Table("Package_Components"));
				selPkQry.addSelectColumn(new Column("Package_Components","PACKAGE_COMPONENT_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components","PACKAGE_ID"));
				selPkQry.addSelectColumn(new Column("Package_Components","STATUS"));
				selPkQry.setCriteria(ZCCriteria.get(new Column("Package_Components","UNIQUE_COMPONENT_ID"), uniqCompId, 0 ));
				DataObject pkDaObj = DataAccess.get(selPkQry);
				Row pkRow = pkDaObj.getRow("Package_Components");
				if(pkRow!=null)
				{
					Long pkgCompId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_COMPONENT_ID")));
					request.setAttribute("pkgCompId", pkgCompId);
					// Holds the raw STATUS column for now. When a package id is present, it is
					// replaced below by the derived status string.
					request.setAttribute("curStatus",pkRow.get("STATUS"));
					Long packageId = Long.valueOf(String.valueOf(pkRow.get("PACKAGE_ID")));
					if(packageId!=null)
					{
						ZCPackage zcPackage = zohoCreatorBean.getPackage(packageId);
						// Status rule: the package has no entity for this component gives ADDED;
						// otherwise the stored status is used, and NONE becomes MODIFIED when
						// MODIFIED_DATE is later than the entity's added date. Example: added at
						// 10:00 and modified at 10:05 makes compareTo positive, so the result is
						// MODIFIED.
						PackageComponentStatus status = PackageComponentStatus.NONE;
						Package_Components packageComponent = zcPackage.getPackageComponentsEntity(uniqCompId);
						if( packageComponent == null)
						{
							status = PackageComponentStatus.ADDED;
						}
						else
						{
							status = PackageComponentStatus.fromValue(packageComponent.getStatus());
							if( status.equals(PackageComponentStatus.NONE) && (compModifiedDate).compareTo(packageComponent.getAddedDate())  > 0 )
							{
								status = PackageComponentStatus.MODIFIED;
							}
						}
						
						request.setAttribute("curStatus",status.getStringValue());
					}
					// Each flag is true only when its parameter equals exactly "Yes",
					// case-sensitive; "yes" or a missing parameter gives false.
					boolean appDetailsRequired = (request.getParameter("getAppDetails")!=null && request.getParameter("getAppDetails").equals("Yes")),prodCompRequired = (request.getParameter("getProdCompDetails")!=null && request.getParameter("getProdCompDetails").equals("Yes"));
					if(appDetailsRequired || prodCompRequired)
					{
						// Must run first, because the lines after it read the "versionDetails" and
						// "appId_prod" attributes from the request.
						setAppDetails(request, scopeId, zcApp, zohoCreatorBean);
						ArrayList<HashMap> verDetList = (ArrayList)request.getAttribute("versionDetails");
						SelectQuery verQuery = new SelectQueryImpl(new Table("Package_Component_Versions"));
						verQuery.addSelectColumn(new Column("Package_Component_Versions","*"));
						verQuery.setCriteria(ZCCriteria.get(new Column("Package_Component_Versions","PACKAGE_COMPONENT_ID"),String.valueOf(pkgCompId), 0));
						// One query loads every version row of this package component. Each
						// version in the list is then matched in memory by PACKAGE_VERSION_ID,
						// instead of running one query per version.
						DataObject do1 = DataAccess.get(verQuery);
						for(HashMap verDetMap : verDetList)
						{
							Long vId = (Long) verDetMap.get("vId");
							com.adventnet.ds.query.Criteria criteriaVID = ZCCriteria.get(new Column("Package_Component_Versions","PACKAGE_VERSION_ID"),String.valueOf(vId), 0);
							Row r = do1.getRow("Package_Component_Versions",criteriaVID);
							// Adds status and linkName to the same map objects held in the
							// versionDetails attribute, so the page sees them without setting the
							// attribute again.
							verDetMap.put("status", (String) r.get("STATUS"));
							verDetMap.put("linkName", (String) r.get("LINK_NAME"));
						}
						
						Long prodAppId = (Long) request.getAttribute("appId_prod");
						ZCApplication zcAppProd = zohoCreatorBean.getApplication(prodAppId);
						// The last version entry is treated as the production one, and its
						// linkName is used to find the component in the production app. An empty
						// list makes get(-1) throw.
						HashMap prodVersionMap = verDetList.get(verDetList.size()-1);
						String prodLinkName = (String) prodVersionMap.get("linkName");
						setProductionAppDetails(request, prodLinkName, compType.getIntValue(), zcAppProd);
					}
				}
				
			}

			
			
		}
		catch(Exception e)
		{
			// Any exception ends the method here with only this fixed message logged. Attributes
			// set before the failure stay on the request, and nothing reaches the caller.
			LOGGER.log(Level.SEVERE,"ERROR WHILE QUERYING COMPONENT DETAILS");
		}
	}
	public static void setProductionAppDetails(HttpServletRequest request,String prodLinkName,int componentType,ZCApplication zcapp)
			throws Exception
	{
		Long compId = null;
		String dispName = null;
		Long parentCompId = null;
		String parentCompLinkName = null;
		String parentCompDispName = null;
		Long createdTime = null;
		Long modifiedTime = null;
		
		PackageComponentType packageComponentType = PackageComponentType.fromValue(componentType);
		switch(packageComponentType)
		{
		  case SECTIONC5 :
		  case MOBILE_SECTION :
		  case TABLET_SECTION :
			  // The three section types share one lookup and are the only form-independent branch
			  // that fills in both timestamps.
			  Application_Section as = zcapp.getApplicationSectionWebEntity(prodLinkName);
			  compId = as.getSectionId();
			  dispName = as.getSectionName();
			  createdTime = as.getCreatedDatetime();
			  modifiedTime = as.getModifiedDatetime();
			  break;
		  case FORM :
		  case FORMSUCCESS :
		  case FORMAUTOMATION :
		  case FORMADDONLOAD :
		  case FORMADDONVALIDATE :
		  case FORMADDONSUCCESS :
		  case FORMEDITONLOAD :
		  case FORMEDITONVALIDATE :
		  case FORMEDITONSUCCESS :
		  case FORMDELETEONVALIDATE :
		  case FORMDELETEONSUCCESS :
		  case FORMPAYMENT :
			  // Forms supply only id and display name; their timestamps stay null.
			  ZCForm zcForm = zcapp.getForm(prodLinkName);
			  compId = zcForm.getFormId();
			  dispName = zcForm.getDisplayName();
			  break;
		 case PAGE :
		 case PAGEC5 :
			 ZCView zcView = zcapp.getPage(prodLinkName) ;
			 compId = zcView.getViewId() ;
			 dispName = zcView.getDisplayName() ;
			 break;
		 case REPORT :
		 case PHONE_REPORT :
		 case TABLET_REPORT :
			 ZCAnalyticsReport zcAnRep = zcapp.getReport(prodLinkName);
			 compId = zcAnRep.getReportId();
			 dispName = zcAnRep.getReportName();
			 break;
		 case FORMFIELD :
		 case FORMFORMULAFIELD :
		 case FORMLOOKUPFIELD :
		 case FORMBIDIRECTIONALLOOKUPFIELD :
		 case FORMSUBFORMFIELD :
		 case FORMSUBFORMLOOKUPFIELD :
		 case FORMFIELDONCHANGE :
		 case FORMFIELDONUPDATE :
		 case FORMSUBFORMFIELDONADDROW :
		 case FORMSUBFORMFIELDONDELETEROW:
		 case FORMZIAFIELD:
			 // A field is found through its Form_Component row by LABEL_NAME, which gives the
			 // owning form. The field is then read from that form. The parent attributes describe
			 // the form, and the timestamps stay null.
			 Criteria criteria = ZCCriteria.get(new Column("Form_Component", "LABEL_NAME"),prodLinkName,0);
		     Row row = DataAccess.get("Form_Component", criteria).getRow("Form_Component");
		     Long formID = (Long)row.get("FORM_ID");
		     ZCForm zcForm1 = (ZCForm) (Object) MetaManagerBeanImpl.getInstance().getForm(formID);
		     ZCFormField zcformField = zcForm1.getFormField(prodLinkName);
			 compId = zcformField.getFormComponentId();
			 dispName = zcformField.getDisplayName() ;
			 parentCompId = (zcForm1.getFormId());
			 parentCompLinkName = (zcForm1.getLinkName());
			 parentCompDispName = (zcForm1.getDisplayName());
		     break;
		 case FORMBUTTON:
		 case FORMBUTTONONCLICK:
			 // Button id, name and timestamps come straight from the Form_Button row. The form is
			 // loaded only to fill in the parent attributes.
			 Criteria criteria1 = ZCCriteria.get(new Column("Form_Button", "LABEL_NAME"),prodLinkName,0);
		     Row row1 = DataAccess.get("Form_Button", criteria1).getRow("Form_Button");
		     Long formID1 = (Long)row1.get("FORM_ID");
		     ZCForm zcForm2= (ZCForm) (Object) MetaManagerBeanImpl.getInstance().getForm(formID1);
		     compId = (Long)row1.get("BUTTON_ID");
			 dispName = (String)row1.get("DISPLAY_NAME") ;
			 createdTime = (Long)row1.get("CREATED_DATETIME");
			 modifiedTime = (Long)row1.get("MODIFIED_DATETIME");
			 parentCompId = (zcForm2.getFormId());
			 parentCompLinkName = (zcForm2.getLinkName());
			 parentCompDispName = (zcForm2.getDisplayName());
			 break;
		 case SCHEDULECUSTOM :
		 case SCHEDULEFORM :
			 // For schedules, prodLinkName is matched against the EVENT_ID column. Only the event
			 // name is set, so prodCompId stays null.
			 Criteria cr = ZCCriteria.get(new Column("ZC_Event","EVENT_ID"),prodLinkName,0) ;
			 DataObject dataObject = DataAccess.get("ZC_Event",cr);
			 Row row2 = dataObject.getRow("ZC_Event") ;
			 dispName = (String) row2.get("EVENT_NAME");
			 break;
		 case PLAN :
			 // Plans, features and limits are all reached the same way: the production app's
			 // service, then its service-plan holder, then a lookup by link name.
			 ZCService zcservice = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			 ZCServicePlan zcservicePlan = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice.getServiceId()) ;
			 Service_Plan sPlan = zcservicePlan.getServicePlan(prodLinkName);
			 compId = sPlan.getServicePlanId();
			 dispName = sPlan.getName() ;
			 createdTime = sPlan.getCreatedDatetime();
			 modifiedTime = sPlan.getModifiedDatetime();
			 break;
		 case FEATURE :
			 ZCService zcservice1 = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			 ZCServicePlan zcservicePlan1 = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice1.getServiceId()) ;
			 Service_Feature sFeat = zcservicePlan1.getServiceFeature(prodLinkName);
			 compId = sFeat.getServiceFeatureId() ;
			 dispName = sFeat.getName() ;
			 createdTime = sFeat.getCreatedDatetime();
			 modifiedTime = sFeat.getModifiedDatetime();
			 break;
		 case LIMIT :
			 ZCService zcservice2 = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			 ZCServicePlan zcservicePlan2 = MetaManagerBeanImpl.getInstance().getZCServicePlan(zcservice2.getServiceId()) ;
			 Service_Limit sLimit = zcservicePlan2.getServiceLimit(prodLinkName);
			 compId = sLimit.getServiceLimitId();
			 dispName = sLimit.getName() ;
			 createdTime = sLimit.getCreatedDatetime();
			 modifiedTime = sLimit.getModifiedDatetime();
			 break;
		 case EMAILTEMPLATE :
			 ZCService zcservice3 = MetaManagerBeanImpl.getInstance().getService(zcapp.getApplicationId());
			 // Templates come from the service's template collection rather than from the plan
			 // holder.
			 Service_Template sTemp = zcservice3.getZCServiceTemplates().getServiceTemplate(prodLinkName);
			 compId = sTemp.getServiceTemplateId();
			 dispName = sTemp.getTemplateName() ;
			 createdTime = sTemp.getCreatedDatetime();
			 modifiedTime = sTemp.getModifiedDatetime();
			 break;
		 default:
			 break;
		}
		// Every attribute is set, even to null, so values left on the request by an earlier call
		// are overwritten.
		request.setAttribute("prodCompId", compId);
		request.setAttribute("prodLinkName", prodLinkName);
		request.setAttribute("prodDispName", dispName);
		request.setAttribute("prodParentCompId", parentCompId);
		request.setAttribute("prodParentCompLinkName", parentCompLinkName);
		request.setAttribute("prodParentCompDispName", parentCompDispName);
		request.setAttribute("prodCreatedTime", createdTime);
		request.setAttribute("prodModifiedTime", modifiedTime);
	
	}
	
}
