<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<tweets>
			<xsl:for-each select="statuses/status">
				<tweet><xsl:value-of select="text"/></tweet>
			</xsl:for-each>
		</tweets>
	</xsl:template>
</xsl:stylesheet>
