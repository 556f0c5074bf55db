-- vhost database of the web beans (ConnPool: maxConn, connectURL, ...). The positional inserts fix the column order.
SET NAMES utf8mb4;

CREATE TABLE verify (id int);
INSERT INTO verify VALUES (1);

CREATE TABLE userinfo (id int AUTO_INCREMENT PRIMARY KEY, username varchar(50) UNIQUE, passwd varchar(50), type int DEFAULT 2,
  company varchar(100), tel varchar(50), email varchar(100), address varchar(200), city varchar(50), province varchar(50),
  reg_time datetime);
CREATE TABLE category (cat_id int PRIMARY KEY, cat_name varchar(100));
CREATE TABLE service (svr_id int AUTO_INCREMENT PRIMARY KEY, svr_id2 varchar(50), svr_name varchar(100), cat_id int,
  svr_content text, price int, length int, svr_order int);
CREATE TABLE purchase (purchase_id int AUTO_INCREMENT PRIMARY KEY, username varchar(50), address varchar(200), cat_id int,
  svr_id int, svr_name varchar(100), price int, length int, sdate date, udate date, stran_id varchar(50));
CREATE TABLE domain (id int, name varchar(100), ename varchar(100), organization varchar(100), eorganization varchar(100),
  country varchar(50), ecountry varchar(50), province varchar(50), eprovince varchar(50), city varchar(50), ecity varchar(50),
  address varchar(200), eaddress varchar(200), telephone varchar(50), postcode varchar(20), email varchar(100), fax varchar(50),
  manager varchar(50), emanager varchar(50), comment text);
CREATE TABLE pmail (id int, username varchar(50), password varchar(50));

INSERT INTO category VALUES (1, 'virtual host'), (2, 'domain'), (3, 'mail');
INSERT INTO service VALUES (1, 'H100', 'host 100M', 1, '100M web space', 300, 12, 1), (2, 'H500', 'host 500M', 1, '500M web space', 800, 12, 2),
  (3, 'D1', 'domain .com', 2, 'one .com domain', 100, 12, 1), (4, 'M1', 'mailbox 50M', 3, 'one 50M mailbox', 50, 12, 1);
