-- CRM database of the web beans (UConnPool: umaxConn, uconnectURL, ...).
-- Column types are those Mysql.insertSql/updateSql can write: int, bigint, float, varchar, char, text, date, datetime.
SET NAMES utf8mb4;

CREATE TABLE verify (id int);
INSERT INTO verify VALUES (1);

CREATE TABLE userinfo (user_id int PRIMARY KEY, username varchar(50) UNIQUE, password varchar(50), flag varchar(20) NOT NULL DEFAULT '',
  nickname varchar(50), realname varchar(50), mailname varchar(100), com_email varchar(100),
  mail_pass varchar(50), hostname varchar(100), hostname2 varchar(100), dept varchar(50), login_time datetime, modi_time datetime,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE userright (username varchar(50), right_id int);
CREATE TABLE user_data_right (user_data_right_id int PRIMARY KEY, username varchar(50), access_right varchar(50),
  who_add varchar(50), add_time datetime);
CREATE TABLE rightindex (right_id int PRIMARY KEY, application varchar(50), application_id varchar(20), operation_name varchar(50),
  category varchar(50), link varchar(200), menu int, order_by int);
CREATE TABLE xmlform (xmlform_id int AUTO_INCREMENT PRIMARY KEY, formid int, field_name varchar(50), field_show varchar(50),
  field_type varchar(20), order_by int, sdefault varchar(100), table_name varchar(50));
CREATE TABLE language (language varchar(20), content varchar(200), page int, name varchar(100),
  language_id int AUTO_INCREMENT PRIMARY KEY);
CREATE TABLE lookup (lookup_id int AUTO_INCREMENT PRIMARY KEY, id int, category varchar(50), name varchar(100), orderby int);
CREATE TABLE backup (backup_id int PRIMARY KEY, tablename varchar(50), content text, who_add varchar(50), add_time datetime);
CREATE TABLE client (client_id int PRIMARY KEY, name varchar(50), sex varchar(10), tel varchar(50), address varchar(200), area varchar(20),
  addtime date, user_birthday date, remark text, who_add varchar(50), add_time datetime);
CREATE TABLE category (category_id int PRIMARY KEY, category varchar(100), category_type varchar(50), parent_category_id int,
  category_code varchar(50), who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE category_ref (category_ref_id int PRIMARY KEY, category_id int, ref_table varchar(50), ref_id int,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE account (account_id int PRIMARY KEY, account varchar(100), address varchar(200), city varchar(50), province varchar(50),
  post_code varchar(20), country varchar(50), description text, industries varchar(50), status varchar(20) NOT NULL DEFAULT '',
  url varchar(200), account_type varchar(20), who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE phone (phone_id int AUTO_INCREMENT PRIMARY KEY, name varchar(20), country_code varchar(10), no varchar(50), ext varchar(10),
  ref_id int, ref_table varchar(50), who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE contact (contact_id int PRIMARY KEY, ref_id int, ref_table varchar(50), last_name varchar(50), first_name varchar(50),
  sex varchar(10), title varchar(20), `call` varchar(50), job_title varchar(50), email varchar(100), account_id int, mail_stop varchar(50),
  time_zone varchar(20), contact_asst_id int, contact_manager_id int, never_call char(1), never_mail char(1),
  personal_address varchar(200), personal_city varchar(50), personal_state varchar(50), personal_post_code varchar(20), birthday date,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE activity (activity_id int PRIMARY KEY, activity_title varchar(100), activity_type varchar(50), priority varchar(20),
  status varchar(20) NOT NULL DEFAULT '', description text, contact_id int, user_id int, ref_table varchar(50), ref_id int,
  plan_time datetime, plan_end_time datetime, start_time datetime, end_time datetime, alarm_time datetime, need_alarm char(1),
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE notes (notes_id int PRIMARY KEY, ref_table varchar(50), ref_id int, title varchar(100), content text,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE attachment (attachment_id int PRIMARY KEY, ref_table varchar(50), ref_id int, name varchar(200), size varchar(20),
  modified varchar(50), who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE commodity (commodity_id int PRIMARY KEY, commodity varchar(100), commodity_type varchar(20), measure varchar(20),
  made_in varchar(50), current_inventory float, useable_inventory float, lowest_inventory float, lowest_price float, cost float,
  valid_till date, for_sale char(1) DEFAULT 's', width float, length float,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE composite (composite_id int PRIMARY KEY, commodity_id int, part_commodity_id int, number float,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE order_commodity (order_commodity_id int PRIMARY KEY, id int, contact varchar(50), contact_id int, contact_tel varchar(50),
  date_ordered date, date_delivered date, amount_total float, amount_paid float, amount_owning float, discount float,
  amount_actual float, comments text, handler_id int, who_checked varchar(50), pay_method varchar(20), sales_person varchar(50),
  order_or_sales varchar(20), account_id int, account varchar(100), give_receipt char(1), bill_no varchar(50), user_id int,
  status varchar(20) NOT NULL DEFAULT '', who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE stocking (stocking_id int PRIMARY KEY, order_commodity_id int, commodity_id int, unit_price float, number_of_unit float,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE plot (plot_id int PRIMARY KEY, stocking_id int, commodity_id int, order_commodity_id int, net_size float,
  status varchar(20) NOT NULL DEFAULT 'doing', finish_date datetime, plot_finish varchar(20), who_finish varchar(50),
  print_method varchar(50), contract_no varchar(50), sales_person varchar(50), quantity float, left_white varchar(20),
  button varchar(20), n_v_join varchar(20), coating varchar(50), print_width float, print_length float, subtotal float,
  design_requirement text, media varchar(50), material varchar(50), resolution varchar(20), designner varchar(50),
  supervisor varchar(50), checker varchar(50), operator varchar(50), deliver_date datetime, print_content text,
  material_size varchar(50), person_in_charge varchar(50), planner varchar(50), project_number varchar(50),
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE service_requests (service_id int PRIMARY KEY, title varchar(100), content text, comment text, feed_back text,
  satisfaction_rank varchar(20), service_type varchar(50), service_person varchar(50), request_service_time datetime,
  service_start_time datetime, service_end_time datetime, record_time datetime, service_comment text, account_id int,
  account varchar(100), order_commodity_id int, who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE accounting (accounting_id int PRIMARY KEY, ref_id int, ref_table varchar(50), amount float, in_out_flag char(1),
  description text, bill_no varchar(50), bill_date datetime, handler_id int, status varchar(20) NOT NULL DEFAULT '',
  accounting_type varchar(50), level1_confirm varchar(50), level2_confirm varchar(50),
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE data_right (data_right_id int PRIMARY KEY, ref_table varchar(50), ref_id int, access_right varchar(50),
  modifiable char(1), who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE faq (faq_id int PRIMARY KEY, title varchar(200), category varchar(50), content text, duration datetime,
  importance varchar(20), qustion_id int, who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE query (query_id int PRIMARY KEY, query_name varchar(100), table_name varchar(50), `sql` text,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE getmaterial (getmaterial_id int PRIMARY KEY, handler_id int, who_get varchar(50), remark text,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);
CREATE TABLE getmaterial_ref (getmaterial_ref_id int PRIMARY KEY, getmaterial_id int, commodity_id int, commodity varchar(100),
  measure varchar(20), width float, commodity_type varchar(20), quantity float,
  who_add varchar(50), add_time datetime, who_modify varchar(50), modified_time datetime);

-- the administrator and the rights the menu shows
INSERT INTO userinfo (user_id, username, password, flag, nickname, realname, mailname, com_email, mail_pass, hostname, hostname2, dept)
  VALUES (1, 'admin', 'admin', 'admin', 'admin', 'Administrator', 'admin@localhost', 'admin@localhost', 'admin', 'localhost', 'localhost', 'admin');
INSERT INTO rightindex VALUES
  (1010100, 'user', '101', 'adduser', 'system', 'adduser.jsp', 1, 1),
  (1010200, 'user', '101', 'userlist', 'system', 'userlist.jsp', 1, 2),
  (1010300, 'user', '101', 'right', 'system', 'menu.jsp?flag=ALL', 1, 3),
  (1020100, 'crm', '102', 'account', 'crm', 'account.jsp', 1, 4),
  (1020200, 'crm', '102', 'contact', 'crm', 'contact.jsp', 1, 5),
  (1093410, 'ledger', '109', 'ledger1', 'finance', 'accounting.jsp', 0, 6),
  (1093420, 'ledger', '109', 'ledger2', 'finance', 'accounting.jsp', 0, 7),
  (1093435, 'ledger', '109', 'ledger3', 'finance', 'accounting.jsp', 0, 8),
  (1301115, 'pay', '130', 'confirm', 'finance', 'stocking.jsp', 0, 9),
  (1501100, 'plot', '150', 'finish', 'plot', 'plot.jsp', 0, 10),
  (1501101, 'plot', '150', 'finish2', 'plot', 'plot.jsp', 0, 11);
INSERT INTO userright SELECT 'admin', right_id FROM rightindex;

-- lookups: the languages a user may choose, and the options of select fields
INSERT INTO lookup (lookup_id, category, name, orderby) VALUES
  (1, 'language', 'english', 1), (2, 'language', 'chinese', 2), (3, 'dept', 'admin', 1), (4, 'dept', 'sales', 2),
  (5, 'sex', 'male', 1), (6, 'sex', 'female', 2);

-- form 1: user; form 2: hcp client (its 'area' select is filled from category rows of type 'area')
INSERT INTO xmlform (formid, field_name, field_show, field_type, order_by, sdefault, table_name) VALUES
  (1, 'msg', 'user', 'titlemsg', 0, '', 'userinfo'),
  (1, '_table1', '_table1', 'hidden', 1, 'userinfo', 'userinfo'),
  (1, 'username', 'username', 'text', 2, '', 'userinfo'),
  (1, 'realname', 'realname', 'text', 3, '', 'userinfo'),
  (1, 'password', 'password', 'password', 4, '', 'userinfo'),
  (1, 'dept', 'dept', 'select', 5, '', 'userinfo'),
  (1, 'password2', 'password2', 'password', 6, '', 'userinfo'), (1, 'mail_pass', 'mail_pass', 'password', 7, '', 'userinfo'),
  (1, 'mail_pass2', 'mail_pass2', 'password', 8, '', 'userinfo'), (1, 'com_email', 'com_email', 'text', 9, '', 'userinfo'),
  (1, 'hostname', 'hostname', 'text', 10, '', 'userinfo'), (1, 'hostname2', 'hostname2', 'text', 11, '', 'userinfo'),
  (2, 'name', 'name', 'text', 1, '', 'client'),
  (2, 'sex', 'sex', 'radio', 2, '', 'client'),
  (2, 'area', 'area', 'select', 3, '', 'client'),
  (2, 'tel', 'tel', 'text', 4, '', 'client'),
  (2, 'addtime_y', 'addtime_y', 'text', 5, '', 'client'), (2, 'addtime_m', 'addtime_m', 'text', 6, '', 'client'),
  (2, 'addtime_d', 'addtime_d', 'text', 7, '', 'client'), (2, 'user_birthday_y', 'user_birthday_y', 'text', 8, '', 'client'),
  (2, 'user_birthday_m', 'user_birthday_m', 'text', 9, '', 'client'), (2, 'user_birthday_d', 'user_birthday_d', 'text', 10, '', 'client'),
  (2, '_formname', 'client', 'hidden', 0, 'client', 'client');
INSERT INTO category (category_id, category, category_type, parent_category_id, category_code) VALUES
  (1, 'north', 'area', 0, '001'), (2, 'beijing', 'area', 1, '001-001'), (3, 'south', 'area', 0, '002');

-- labels: page 0 is shared by every form, page 99 is the menu
INSERT INTO language (language, content, page, name) VALUES
  ('english', 'User name', 0, 'username'), ('english', 'Real name', 0, 'realname'), ('english', 'Password', 0, 'password'),
  ('english', 'Department', 0, 'dept'), ('english', 'Name', 0, 'name'), ('english', 'Sex', 0, 'sex'), ('english', 'Area', 0, 'area'),
  ('english', 'Telephone', 0, 'tel'), ('english', 'User', 1, 'user'), ('english', 'Client', 2, 'client'),
  ('english', 'Password again', 1, 'password2'), ('english', 'Mail password', 1, 'mail_pass'),
  ('english', 'Mail password again', 1, 'mail_pass2'), ('english', 'Email', 1, 'com_email'),
  ('english', 'Receiving mail host', 1, 'hostname'), ('english', 'Sending mail host', 1, 'hostname2'),
  ('english', 'Added year', 2, 'addtime_y'), ('english', 'Added month', 2, 'addtime_m'), ('english', 'Added day', 2, 'addtime_d'),
  ('english', 'Birthday year', 2, 'user_birthday_y'), ('english', 'Birthday month', 2, 'user_birthday_m'),
  ('english', 'Birthday day', 2, 'user_birthday_d'),
  ('english', 'System', 99, 'system'), ('english', 'Add user', 99, 'adduser'), ('english', 'Users', 99, 'userlist'),
  ('english', 'Rights', 99, 'right'), ('english', 'Customers', 99, 'crm'), ('english', 'Accounts', 99, 'account'),
  ('english', 'Contacts', 99, 'contact'), ('english', 'Finance', 99, 'finance'), ('english', 'Plot', 99, 'plot'),
  ('chinese', '用户名', 0, 'username'), ('chinese', '系统', 99, 'system'), ('chinese', '添加用户', 99, 'adduser');

-- CRM customers: form 13 contact, 20 category, 23 commodity, 25 category list, 40 activity, 41 activity search
INSERT INTO xmlform (formid, field_name, field_show, field_type, order_by, sdefault, table_name) VALUES
  (13, '_formname', 'contact', 'hidden', 0, 'contact', 'contact'), (13, 'last_name', 'last_name', 'text', 1, '', 'contact'),
  (13, 'first_name', 'first_name', 'text', 2, '', 'contact'), (13, 'sex', 'sex', 'select', 3, '', 'contact'),
  (13, 'call', 'call', 'text', 4, '', 'contact'), (13, 'email', 'email', 'text', 5, '', 'contact'),
  (13, 'contact_asst_id', 'contact_asst_id', 'select', 6, '', 'contact'),
  (13, 'contact_manager_id', 'contact_manager_id', 'select', 7, '', 'contact'),
  (20, '_formname', 'category', 'hidden', 0, 'category', 'category'), (23, '_formname', 'commodity', 'hidden', 0, 'commodity', 'commodity'),
  (25, '_formname', 'categorylist', 'hidden', 0, 'categorylist', 'category'), (40, '_formname', 'activity', 'hidden', 0, 'activity', 'activity'),
  (41, '_formname', 'activitysearch', 'hidden', 0, 'activitysearch', 'activity'),
  (20, 'category', 'category', 'text', 1, '', 'category'), (20, 'parent_category_id', 'parent_category_id', 'select', 2, '', 'category'),
  (20, 'category_type', 'category_type', 'hidden', 3, '', 'category'),
  (23, 'commodity', 'commodity', 'text', 1, '', 'commodity'), (23, 'commodity_type', 'commodity_type', 'select', 2, '', 'commodity'),
  (23, 'measure', 'measure', 'text', 3, '', 'commodity'), (23, 'cost', 'cost', 'text', 4, '', 'commodity'),
  (23, 'category_id', 'category_id', 'select', 5, '', 'category_ref'),
  (25, 'msg', 'categorylist', 'titlemsg', 0, '', 'category'),
  (40, 'activity_title', 'activity_title', 'text', 1, '', 'activity'), (40, 'activity_type', 'activity_type', 'select', 2, '', 'activity'),
  (40, 'plan_time', 'plan_time', 'text', 3, '_now()', 'activity'), (40, 'plan_end_time', 'plan_end_time', 'text', 4, '', 'activity'),
  (40, 'contact_id', 'contact_id', 'select', 5, '', 'activity'), (40, 'user_id', 'user_id', 'select', 6, '', 'activity'),
  (40, 'need_alarm', 'need_alarm', 'hidden', 7, 'n', 'activity'),
  (41, 'kind', 'kind', 'select', 1, 'plan_time', 'activity'), (41, 'p_from', 'p_from', 'text', 2, '', 'activity'),
  (41, 'p_to', 'p_to', 'text', 3, '', 'activity'), (41, 'user_id', 'user_id', 'select', 4, '', 'activity'),
  (41, 'pe_from', 'pe_from', 'text', 5, '', 'activity'), (41, 'pe_to', 'pe_to', 'text', 6, '', 'activity'),
  (41, 's_from', 's_from', 'text', 7, '', 'activity'), (41, 's_to', 's_to', 'text', 8, '', 'activity'),
  (41, 'e_from', 'e_from', 'text', 9, '', 'activity'), (41, 'e_to', 'e_to', 'text', 10, '', 'activity');
INSERT INTO lookup (lookup_id, category, name, orderby) VALUES
  (101, 'commodity_type', 'plot', 1), (102, 'commodity_type', 'reprocess', 2), (103, 'commodity_type', 'service', 3),
  (104, 'activity_type', 'call', 1), (105, 'activity_type', 'meeting', 2),
  (106, 'kind', 'plan_time', 1), (107, 'kind', 'plan_end_time', 2), (108, 'kind', 'start_time', 3), (109, 'kind', 'end_time', 4);
INSERT INTO language (language, content, page, name) VALUES
  ('english', 'Last name', 0, 'last_name'), ('english', 'First name', 0, 'first_name'), ('english', 'Salutation', 13, 'call'),
  ('english', 'Email', 0, 'email'), ('english', 'Assistant', 0, 'contact_asst_id'), ('english', 'Manager', 0, 'contact_manager_id'),
  ('english', 'Contact', 13, 'contact'), ('english', 'Personal', 0, 'personal'),
  ('english', 'Category', 0, 'category'), ('english', 'Parent', 20, 'parent_category_id'),
  ('english', 'Commodity', 0, 'commodity'), ('english', 'Type', 23, 'commodity_type'), ('english', 'Measure', 0, 'measure'),
  ('english', 'Cost', 0, 'cost'), ('english', 'Category', 23, 'category_id'), ('english', 'Categories', 25, 'categorylist'),
  ('english', 'Title', 0, 'activity_title'), ('english', 'Type', 40, 'activity_type'), ('english', 'Planned', 0, 'plan_time'),
  ('english', 'Planned end', 0, 'plan_end_time'), ('english', 'Contact', 40, 'contact_id'), ('english', 'User', 0, 'user_id'),
  ('english', 'Search by', 41, 'kind'), ('english', 'From', 41, 'p_from'), ('english', 'To', 41, 'p_to'),
  ('english', 'Planned end from', 41, 'pe_from'), ('english', 'Planned end to', 41, 'pe_to'), ('english', 'Started from', 41, 's_from'),
  ('english', 'Started to', 41, 's_to'), ('english', 'Ended from', 41, 'e_from'), ('english', 'Ended to', 41, 'e_to');

-- CRM orders: form 28 sales order, 30 service, 42 production ticket, 43 ledger entry, 69 purchase order, 106 material issue
INSERT INTO xmlform (formid, field_name, field_show, field_type, order_by, sdefault, table_name) VALUES
  (28, '_formname', 'salesorder', 'hidden', 0, 'salesorder', 'order_commodity'), (30, '_formname', 'service', 'hidden', 0, 'service', 'service_requests'),
  (42, '_formname', 'plot', 'hidden', 0, 'plot', 'plot'), (43, '_formname', 'accounting', 'hidden', 0, 'accounting', 'accounting'),
  (69, '_formname', 'purchaseorder', 'hidden', 0, 'purchaseorder', 'order_commodity'), (106, '_formname', 'getmaterial', 'hidden', 0, 'getmaterial', 'getmaterial'),
  (28, 'account_id', 'account_id', 'select', 1, '', 'order_commodity'), (28, 'contact_id', 'contact_id', 'select', 2, '', 'order_commodity'),
  (28, 'handler_id', 'handler_id', 'select', 3, '', 'order_commodity'), (28, 'sales_person', 'sales_person', 'select', 4, '', 'order_commodity'),
  (28, 'who_checked', 'who_checked', 'select', 5, '', 'order_commodity'), (28, 'amount_paid', 'amount_paid', 'text', 6, '0', 'order_commodity'),
  (30, 'title', 'title', 'text', 1, '', 'service_requests'), (30, 'content', 'content', 'text', 2, '', 'service_requests'),
  (30, 'service_person', 'service_person', 'select', 3, '', 'service_requests'),
  (42, 'contract_no', 'contract_no', 'text', 1, '', 'plot'), (42, 'sales_person', 'sales_person', 'select', 2, '', 'plot'),
  (42, 'planner', 'planner', 'select', 3, '', 'plot'), (42, 'designner', 'designner', 'select', 4, '', 'plot'),
  (42, 'supervisor', 'supervisor', 'select', 5, '', 'plot'), (42, 'checker', 'checker', 'select', 6, '', 'plot'),
  (42, 'operator', 'operator', 'select', 7, '', 'plot'), (42, 'person_in_charge', 'person_in_charge', 'select', 8, '', 'plot'),
  (43, 'amount', 'amount', 'text', 1, '', 'accounting'), (43, 'in_out_flag', 'in_out_flag', 'select', 2, '', 'accounting'),
  (43, 'description', 'description', 'text', 3, '', 'accounting'), (43, 'handler_id', 'handler_id', 'select', 4, '', 'accounting'),
  (69, 'account_id', 'account_id', 'select', 1, '', 'order_commodity'), (69, 'contact_id', 'contact_id', 'select', 2, '', 'order_commodity'),
  (69, 'handler_id', 'handler_id', 'select', 3, '', 'order_commodity'), (69, 'amount_paid', 'amount_paid', 'text', 4, '0', 'order_commodity'),
  (106, 'handler_id', 'handler_id', 'select', 1, '', 'getmaterial'), (106, 'who_get', 'who_get', 'text', 2, '', 'getmaterial'),
  (106, 'remark', 'remark', 'text', 3, '', 'getmaterial');
INSERT INTO lookup (lookup_id, category, name, orderby) VALUES (110, 'in_out_flag', 'y', 1), (111, 'in_out_flag', 'n', 2);
-- the production kinds Plot counts: 36 plate making, 37 photo printing
INSERT INTO category (category_id, category, category_type, parent_category_id, category_code) VALUES
  (36, 'plate making', 'commodity', 0, '036'), (37, 'photo printing', 'commodity', 0, '037');
INSERT INTO language (language, content, page, name) VALUES
  ('english', 'Account', 0, 'account_id'), ('english', 'Contact', 0, 'contact_id'), ('english', 'Handler', 0, 'handler_id'),
  ('english', 'Sales person', 0, 'sales_person'), ('english', 'Checked by', 0, 'who_checked'), ('english', 'Paid', 0, 'amount_paid'),
  ('english', 'Title', 30, 'title'), ('english', 'Content', 30, 'content'), ('english', 'Service person', 0, 'service_person'),
  ('english', 'Contract', 42, 'contract_no'), ('english', 'Planner', 42, 'planner'), ('english', 'Amount', 0, 'amount'),
  ('english', 'Income', 43, 'in_out_flag'), ('english', 'Description', 0, 'description'), ('english', 'Taken by', 106, 'who_get'),
  ('english', 'Commodity id', 106, 'commodity_id'), ('english', 'Commodity', 106, 'commodity'), ('english', 'Width', 106, 'width'),
  ('english', 'Quantity', 106, 'num'), ('english', 'Measure', 106, 'measure');

-- webmail (cc.bralarel.mail): 88 login failed, 89 search, 93 folders, 94 forward, 97 message list (its title becomes the
-- folder name, the folder tree goes under _mailbox), 98 reply
INSERT INTO xmlform (formid, field_name, field_show, field_type, order_by, sdefault, table_name) VALUES
  (88, '_formname', 'loginfailed', 'hidden', 0, 'loginfailed', ''), (89, '_formname', 'basesearch', 'hidden', 0, 'basesearch', ''),
  (93, '_formname', 'folders', 'hidden', 0, 'folders', ''), (94, '_formname', 'forward', 'hidden', 0, 'forward', ''),
  (97, '_formname', 'messagelist', 'hidden', 0, 'messagelist', ''), (98, '_formname', 'reply', 'hidden', 0, 'reply', ''),
  (88, 'msg', 'no such user on this host!', 'errmessage', 0, '', ''),
  (89, 'msg', 'basesearch', 'titlemsg', 0, '', ''), (89, 'termtype', 'termtype', 'hidden', 1, 'content', ''),
  (89, 'findcontent', 'findcontent', 'text', 2, '', ''), (89, 'searchbody', 'searchbody', 'checkbox', 3, 'yes', ''),
  (89, 'area', 'area', 'area', 4, 'allfolder', ''), (89, 'foldername', 'foldername', 'folderlist', 5, '', ''),
  (93, 'boxname', 'boxname', 'text', 1, '', ''), (93, 'originalboxname', 'originalboxname', 'text', 2, '', ''),
  (93, 'newboxname', 'newboxname', 'text', 3, '', ''),
  (94, 'msg', 'forward', 'titlemsg', 0, '', ''), (94, 'to', 'to', 'text', 1, '', ''), (94, 'cc', 'cc', 'text', 2, '', ''),
  (94, 'bcc', 'bcc', 'text', 3, '', ''), (94, 'subject', 'subject', 'text', 4, '', ''), (94, 'text', 'text', 'textarea', 5, '', ''),
  (94, 'forwardmsg', 'forwardmsg', 'hidden', 6, 'yes', ''),
  (97, 'msg', 'mailbox', 'titlemsg', 0, '', ''), (97, '_mailbox', '_mailbox', 'folderlist', 1, '', ''),
  (98, 'msg', 'reply', 'titlemsg', 0, '', ''), (98, 'to', 'to', 'text', 1, '', ''), (98, 'cc', 'cc', 'text', 2, '', ''),
  (98, 'bcc', 'bcc', 'text', 3, '', ''), (98, 'subject', 'subject', 'text', 4, '', ''), (98, 'text', 'text', 'textarea', 5, '', '');
INSERT INTO language (language, content, page, name) VALUES
  ('english', 'To', 0, 'to'), ('english', 'Cc', 0, 'cc'), ('english', 'Bcc', 0, 'bcc'), ('english', 'Subject', 0, 'subject'),
  ('english', 'Text', 0, 'text'), ('english', 'Search mail', 89, 'basesearch'), ('english', 'Find', 89, 'findcontent'),
  ('english', 'Search the text too', 89, 'searchbody'), ('english', 'Folder', 0, 'foldername'),
  ('english', 'New folder', 93, 'boxname'), ('english', 'Rename folder', 93, 'originalboxname'), ('english', 'to', 93, 'newboxname'),
  ('english', 'Forward', 94, 'forward'), ('english', 'Folders', 97, '_mailbox'),
  ('english', 'Reply', 98, 'reply');
