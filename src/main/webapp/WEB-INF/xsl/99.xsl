<?xml version="1.0" encoding="UTF-8"?>
<!-- Menu view: menu/category/operation (show, link) as a list of links. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/menu">
    <ul class="menu">
      <xsl:for-each select="category">
        <li><xsl:value-of select="show"/>
          <ul><xsl:for-each select="operation"><li><a href="{link}"><xsl:value-of select="show"/></a></li></xsl:for-each></ul>
        </li>
      </xsl:for-each>
    </ul>
  </xsl:template>
</xsl:stylesheet>
