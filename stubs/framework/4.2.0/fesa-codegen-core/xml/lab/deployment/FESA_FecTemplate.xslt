<?xml version="1.0" encoding="UTF-8"?>
<!-- STAND-IN for the installed framework release's FEC template: the timing file of a FEC,
     made from its deploy unit. The timing network is set afterwards. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="FEC-NAME" />
	<xsl:template match="/deploy-unit">
		<fec-timing fec-name="{$FEC-NAME}" deploy-unit="{header/name}">
			<timing-network />
			<xsl:for-each select="class">
				<class name="{name}" />
			</xsl:for-each>
		</fec-timing>
	</xsl:template>
</xsl:stylesheet>
