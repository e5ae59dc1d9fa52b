<#-- Stand-in for the integration platform's connectorDs.ftl: the data sources of one connection. -->
connection ${connection.linkName} (${connector.linkName})
<#list datasourceIds as datasourceId>
${tab}datasource ${datasourceId?c}
</#list>
