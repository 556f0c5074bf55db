<?xml version="1.0" encoding="UTF-8"?>
<!-- List view: a Query document (Total, Page, LastPage, Row 1 = labels, further Rows = records) as an HTML table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:apply-templates select="//Query"/>
  </xsl:template>
  <xsl:template match="Query">
    <table class="{@name}" border="1">
      <tr><xsl:if test="Row[2]/@backup_id"><th/></xsl:if><xsl:for-each select="Row[1]/*"><th><xsl:value-of select="."/></th></xsl:for-each></tr>
      <xsl:for-each select="Row[position() &gt; 1]">
        <tr>
          <xsl:if test="@backup_id"><td><input type="checkbox" name="cb{@backup_id}"/></td></xsl:if>
          <xsl:for-each select="*"><td><xsl:value-of select="."/></td></xsl:for-each>
        </tr>
      </xsl:for-each>
    </table>
    <p class="page"><xsl:value-of select="Page"/> / <xsl:value-of select="LastPage"/> (<xsl:value-of select="Total"/>)</p>
    <xsl:if test="search"><p class="search"><xsl:value-of select="search"/></p></xsl:if>
  </xsl:template>
</xsl:stylesheet>
