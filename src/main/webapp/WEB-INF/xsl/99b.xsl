<?xml version="1.0" encoding="UTF-8"?>
<!-- Rights editor: every menu operation as a cb<right_id> checkbox (checked when the user holds it) and
     every department as a dp<dept> checkbox, for XmlAddData.addRight and UserInformation.addDeptRight. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/menu">
    <form method="post" name="rights">
      <input type="hidden" name="username" value="{username}"/>
      <xsl:for-each select="category">
        <fieldset><legend><xsl:value-of select="show"/></legend>
          <xsl:for-each select="operation">
            <label><input type="checkbox" name="cb{@id}"><xsl:if test="@checked='yes'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input><xsl:value-of select="show"/></label>
          </xsl:for-each>
        </fieldset>
      </xsl:for-each>
      <fieldset><legend>dept</legend>
        <xsl:for-each select="Query/Row[position() &gt; 1]">
          <label><input type="checkbox" name="dp{dept}"><xsl:if test="access_able='yes'"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input><xsl:value-of select="dept"/></label>
        </xsl:for-each>
      </fieldset>
      <input type="submit"/>
    </form>
  </xsl:template>
</xsl:stylesheet>
