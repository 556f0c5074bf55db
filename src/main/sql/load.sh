#!/usr/bin/env bash
# (Re)creates the crm and vhost MariaDB databases of the web beans and the user they connect as
# (uconnectURL/connectURL in cc/bralarel/base/config.properties). Run as a MariaDB administrator (root).
set -e
cd "$(dirname "$0")"
mysql -e "DROP DATABASE IF EXISTS crm; DROP DATABASE IF EXISTS vhost;
  CREATE DATABASE crm CHARACTER SET utf8mb4; CREATE DATABASE vhost CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'crm'@'localhost' IDENTIFIED BY 'crm';
  GRANT ALL ON crm.* TO 'crm'@'localhost'; GRANT ALL ON vhost.* TO 'crm'@'localhost';"
mysql crm < crm.sql
mysql vhost < vhost.sql
